package com.drarivik.ShouJiKongService.server.v1.stub.e;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.ShouJiKongService.server.v1.SocketPack;
import com.drarivik.ShouJiKongService.server.v1.SocketUtils;

import java.io.IOException;
import java.net.Socket;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * 通过socket发送短信资料
 */
public final class SmsInfoSender {
    private static SmsInfoSender instance = new SmsInfoSender();

    private static int BUFFER_SIZE = 1024;

    private static int FIELD_HEADER_SIZE = 32;

    private Vector<SmsItem> smsList = new Vector<SmsItem>();

    public static SmsInfoSender getInstance() {
        return instance;
    }

    private int loadSms(Context context) {

        smsList.clear();
        String[] projection = new String[]{
                "_id",
                "address",
                "person",
                "date",
                "protocol",
                "read",
                "status",
                "type",
                "body",
                "service_center",
                "subject"
        };

        String orderBy = "date desc";

        Uri smsUri = Uri.parse("content://sms");

        Cursor cursor = context.getContentResolver().query(smsUri, projection, null, null, orderBy);

        try {

            if (cursor.moveToFirst()) {

                int idColumn = cursor.getColumnIndex("_id");
                int addressColumn = cursor.getColumnIndex("address");
                int personColumn = cursor.getColumnIndex("person");
                int dateColumn = cursor.getColumnIndex("date");
                int protocolColumn = cursor.getColumnIndex("protocol");
                int readColumn = cursor.getColumnIndex("read");
                int statusColumn = cursor.getColumnIndex("status");
                int typeColumn = cursor.getColumnIndex("type");
                int bodyColumn = cursor.getColumnIndex("body");
                int serviceCenterColumn = cursor.getColumnIndex("service_center");
                int subjectColumn = cursor.getColumnIndex("subject");

                do {
                    SmsItem smsItem = new SmsItem(this);
                    smsItem.id = cursor.getString(idColumn);
                    smsItem.address = cursor.getString(addressColumn);
                    smsItem.person = cursor.getString(personColumn);
                    long date = cursor.getLong(dateColumn);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS",
                            Locale.CHINESE);
                    Date currentDate = new Date(date);

                    smsItem.date = sdf.format(currentDate);

                    smsItem.protocol = cursor.getInt(protocolColumn);
                    smsItem.read = cursor.getInt(readColumn);
                    smsItem.status = cursor.getInt(statusColumn);
                    smsItem.type = cursor.getInt(typeColumn);
                    smsItem.body = cursor.getString(bodyColumn);
                    smsItem.serviceCenter = cursor.getString(serviceCenterColumn);
                    smsItem.subject = cursor.getString(subjectColumn);
                    smsList.add(smsItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
        return smsList.size();
    }

    public final boolean sendSms(Socket socket, Context context) throws IOException {

        loadSms(context);

        int run = 0;

        for (; run < smsList.size(); run++) {

            SmsItem smsItem = smsList.get(run);

            if (smsItem.protocol == 1) {
                continue;
            }

            byte[] buff = new byte[BUFFER_SIZE];
            int length = 0;
            int filedLength = 0;
            int datalen = 0;

            if ((smsItem.id != null) && !smsItem.id.equals("")) {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "_id");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeUnicode(buff, length + filedLength, smsItem.id);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            if ((smsItem.address != null) && !smsItem.address.equals("")) {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "address");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeUnicode(buff, length + filedLength, smsItem.address);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            if ((smsItem.person != null) && !smsItem.person.equals("")) {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "person");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeUnicode(buff, length + filedLength, smsItem.person);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            if ((smsItem.date != null) && !smsItem.date.equals("")) {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "date");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeUnicode(buff, length + filedLength, smsItem.date);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "read");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeIntLittleEndian(buff, length + filedLength, smsItem.read);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "status");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils
                        .writeIntLittleEndian(buff, length + filedLength, smsItem.status);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "type");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils
                        .writeIntLittleEndian(buff, length + filedLength, smsItem.type);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }

            if ((smsItem.body != null) && !smsItem.body.equals("")) {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "body");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeUnicode(buff, length + filedLength, smsItem.body);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }
            if ((smsItem.serviceCenter != null) && !smsItem.serviceCenter.equals("")) {
                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "service_center");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils
                        .writeUnicode(buff, length + filedLength, smsItem.serviceCenter);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }
            if ((smsItem.subject != null) && !smsItem.subject.equals("")) {

                // 写入名称字段
                length = length + SocketUtils.writeUnicodeFixed(buff, length, FIELD_HEADER_SIZE,
                        "subject");
                // 写入值的长度
                filedLength = SocketUtils.writeIntLittleEndian(buff, length, 0);
                // 写入值
                datalen = SocketUtils.writeUnicode(buff, length + filedLength, smsItem.subject);
                length = length + datalen + filedLength;
                // 更新值的字段
                SocketUtils.writeIntLittleEndian(buff, length - datalen - filedLength, datalen);
            }
            SocketPack packHead = new SocketPack();
            packHead.setWord2(8193);
            packHead.setWord4(length);
            com.drarivik.common.utils.SocketUtils.writeToSocket(socket, packHead.getHeader(), SocketPack.getHeaderSize());
            com.drarivik.common.utils.SocketUtils.writeToSocket(socket, buff, length);
        }

        return false;
    }

}
