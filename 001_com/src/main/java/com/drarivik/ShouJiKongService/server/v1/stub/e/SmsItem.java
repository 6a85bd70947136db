package com.drarivik.ShouJiKongService.server.v1.stub.e;

/**
 * One SMS row as SmsInfoSender reads it from content://sms and writes it to the PC.
 */
final class SmsItem {
    final SmsInfoSender owner;
    String id;
    String address;
    String person;
    String date;
    int protocol;
    int read;
    int status;
    int type;
    String body;
    String serviceCenter;
    String subject;

    SmsItem(SmsInfoSender owner) {
        this.owner = owner;
    }
}
