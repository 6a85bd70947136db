package com.drarivik.export_jar.dsm.backup.task;

import com.drarivik.export_jar.dsm.backup.bean.PhoneStruct;
import com.drarivik.export_jar.dsm.backup.bean.ImStruct;
import com.drarivik.export_jar.dsm.backup.bean.EventStruct;
import com.drarivik.export_jar.dsm.backup.bean.EmailStruct;
import com.drarivik.export_jar.dsm.backup.bean.AddressStruct;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.drarivik.export_jar.dsm.backup.bean.ContactBean;
import com.drarivik.export_jar.dsm.backup.bean.ContactsGroupBean;
import com.drarivik.export_jar.dsm.backup.bean.RevertAttrs;
import com.drarivik.export_jar.dsm.backup.bean.RevertReporter;
import com.drarivik.export_jar.dsm.backup.utils.DeviceChecker;
import com.drarivik.export_jar.dsm.backup.utils.VcardListener;
import com.drarivik.export_jar.dsm.backup.utils.VcardReader;
import com.drarivik.export_jar.util2.AppLog;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 联系人还原器
 *
 */
public final class ContactsRestorer extends BackupProgress implements
        VcardListener {
    private static final String TAG = "BackupContacts";

    private final boolean specialModel;

    private RevertReporter reporter;

    /**
     * Keys of contacts already on the device, used to skip duplicates.
     */
    private ArrayList<String> existingKeys;
    private ArrayList<String> groupKeys;
    private Map<String, String> groupIds;
    /**
     * 本地帐户列表
     */
    private Account[] localAccounts;

    /**
     * Index in pendingOps of the current contact's RawContacts insert.
     */
    private int rawContactRef;

    private ArrayList<ContentProviderOperation> pendingOps;
    /**
     * Number of contacts, not operations, held in pendingOps.
     */
    private int pendingCount;

    private int accountUseCount;

    /**
     * If reading accounts fails, localAccounts stays null and every restored row is inserted
     * without an account.
     */
    public ContactsRestorer(Context context) {
        super(context);
        this.specialModel = DeviceChecker.isSpecialDevice();

        try {
            AccountManager accountManager = (AccountManager) this.context
                    .getSystemService(Context.ACCOUNT_SERVICE);
            localAccounts = accountManager.getAccounts();
        } catch (Throwable e) {
            AppLog.warn(TAG, "提取系统帐户信息异常，%s", AppLog.formatThrowable(e));
        }
    }

    /**
     * Always false on special devices or when the account list could not be read. Each match,
     * whether for a contact or a group, increments accountUseCount.
     */
    private boolean hasAccount(String name, String type) {
        boolean has = false;
        if (!specialModel && localAccounts != null) {
            try {
                for (Account account : localAccounts) {
                    if (TextUtils.equals(account.name, name)
                            && TextUtils.equals(account.type, type)) {
                        has = true;
                        AppLog.warn(TAG,
                                "available account name : %s, type : %s", name,
                                type);
                        accountUseCount++;
                        break;
                    }
                }
            } catch (Throwable e) {
                AppLog.warn(TAG, "枚举系统帐户信息异常，%s",
                        AppLog.formatThrowable(e));
            }
        }

        return has;
    }

    private void restoreFromZip(ZipFile zipFile) throws IOException {
        // One archive entry is the "groups" list and every other entry is one contact. For
        // example, 101 entries means 100 contacts.
        onCount(zipFile.size() - 1);

        // group
        ZipEntry groupEntry = zipFile.getEntry("groups");
        String groupGson = IOUtils.toString(zipFile.getInputStream(groupEntry));
        List<ContactsGroupBean> contactsGroupBeans = JSON.parseObject(
                groupGson, new TypeReference<List<ContactsGroupBean>>() {
                });
        AppLog.info(TAG, "本次需要还原的联系人分组个数：%d",
                contactsGroupBeans.size());
        // Groups are restored before any contact so that groupIds already maps backup group ids to
        // new local row ids when memberships are built.
        if (contactsGroupBeans.size() != 0) {
            AppLog.info(TAG, "本地分组个数：%d", groupKeys.size());

            int succeed = 0;
            // Stops at the first cancelled group. An exception also ends the group loop, but
            // contacts are still restored afterwards.
            try {
                for (ContactsGroupBean contactsGroupBean : contactsGroupBeans) {
                    if (!onContactsGroup(contactsGroupBean)) {
                        break;
                    }
                    succeed++;
                }
            } catch (Exception e) {
                AppLog.warn(TAG, "还原联系人分组信息时异常。%s",
                        AppLog.formatThrowable(e));
            }
            AppLog
                    .info(TAG,
                            "还原联系人分组，总数：%d，忽略数：%d，成功数：%d。",
                            contactsGroupBeans.size(),
                            0, succeed);
        }

        AppLog.info(TAG, "本次需要还原的联系人个数：%d", reporter.getTotal());

        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ZipEntry zipEntry;
        while (entries.hasMoreElements()) {
            zipEntry = entries.nextElement();
            // The groups entry was already handled above, so it is skipped here.
            if (TextUtils.equals(zipEntry.getName(), "groups")) {
                // ignore
            } else {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                String json = IOUtils.toString(inputStream);
                ContactBean contactBean = JSON.parseObject(json,
                        ContactBean.class);
                if (!onContact(contactBean)) {
                    break;
                }
            }
        }

        // Sends the last batch, which may hold fewer than 20 contacts.
        flushBatch();

        AppLog.info("RevertContacts", "本次需要还原联系人完成，总量：%d，成功数：%d",
                reporter.getTotal(), reporter.getCurrent());
        if (reporter.getStatus() != RevertReporter.STATUS_CANCEL) {
            reporter.setStatus(RevertReporter.STATUS_SUCCESS);
        }
    }

    /**
     * Sends all pending operations as one batch. On failure the whole batch is logged and lost,
     * and neither the reporter nor the success count advances. The finally block always empties
     * the batch so the next contact's back-reference index starts again at 0.
     */
    private void flushBatch() {
        if (pendingOps.size() != 0) {
            try {
                getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, pendingOps);
                reporter.addCurrent(pendingCount);
                revertInfo.increaseSucceed(pendingCount);
            } catch (Exception e) {
                AppLog.warn(TAG, "还原联系人时异常，%s", AppLog.formatThrowable(e));
            } finally {
                pendingOps.clear();
                pendingCount = 0;
            }
        }
    }

    private ContentProviderOperation.Builder newDataInsert() {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        // Points raw_contact_id at the result of the operation at rawContactRef in the same batch,
        // so rawContactRef must be set before any data row is built.
        builder.withValueBackReference("raw_contact_id", rawContactRef);
        // Lets the provider yield between operations of a long batch.
        builder.withYieldAllowed(true);

        return builder;
    }

    @Override
    protected final void reserveContactCapacity(int size) {
        existingKeys.ensureCapacity(size);
    }

    @Override
    protected final void addExistingContact(ContactBean contactBean) {
        existingKeys.add(contactBean.generateKey());
    }

    @Override
    protected final void addExistingGroup(ContactsGroupBean contactsGroupBean) {
        groupKeys.add(contactsGroupBean.generateKey());
    }

    @Override
    public final void performRevert(RevertAttrs attrs, RevertReporter reporter)
            throws IOException {
        setRevertAttrs(attrs);
        final long start = System.currentTimeMillis();

        this.reporter = reporter;
        this.reporter.setStatus(RevertReporter.STATUS_INPROGRESS);

        // addExistingContact and reserveContactCapacity write into this list, so it must exist
        // before local contacts are loaded.
        existingKeys = new ArrayList<String>();
        loadLocalContacts();

        revertInfo.reset();
        // The initial progress value is the number of contacts already on the device, so it is set
        // only after loading them.
        revertInfo.setInitial(existingKeys.size());

        groupKeys = new ArrayList<String>();
        loadLocalGroups();

        // The batch and the group map are recreated for every restore, so nothing carries over
        // between runs.
        pendingOps = new ArrayList<ContentProviderOperation>(100);
        groupIds = new HashMap<String, String>();

        final File revertFile = attrs.getRevertFile();
        AppLog.info(TAG, "[contacts]是否特殊机型：%s，本地账户数量：%d", specialModel,
                localAccounts == null ? 0 : localAccounts.length);
        // A file containing the "COUNT" marker is read as vCard, and anything else is opened as a
        // zip archive.
        if (containsMarker(revertFile, "COUNT")) {
            // vcard文件
            AppLog.debug(TAG, "[performRevert] vcard file");
            new VcardReader(revertFile, this).readContacts();
        } else {
            // json文件
            AppLog.debug(TAG, "[performRevert] json file");
            ZipFile zipFile = new ZipFile(revertFile);
            try {
                restoreFromZip(zipFile);
            } finally {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    AppLog.error(TAG, "close zipFile error!");
                }
            }
        }

        if (reporter.getStatus() != RevertReporter.STATUS_CANCEL) {
            reporter.setStatus(RevertReporter.STATUS_SUCCESS);
        }

        final long end = System.currentTimeMillis();
        AppLog.info(TAG, "AccountUsedCount : %d", accountUseCount);
        AppLog.info(TAG, "还原联系人运行时间 : %d", (end - start));
    }

    @Override
    protected final void reserveGroupCapacity(int size) {
        groupKeys.ensureCapacity(size);
    }

    @Override
    public final boolean onContact(ContactBean contactBean) {
        // Counted as completed before the cancel and duplicate checks, so cancelled and skipped
        // contacts still move progress.
        revertInfo.increaseCompleted();

        // Returning false tells the caller to stop feeding contacts.
        if (reporter.isCancel()) {
            AppLog.error(TAG, "[performRevert] CANCEL");
            reporter.setStatus(RevertReporter.STATUS_CANCEL);
            return false;
        }

        // A contact whose key matches a local contact counts as restored and as a repeat, but
        // nothing is inserted.
        if (existingKeys.contains(contactBean.generateKey())) {
            reporter.increaseCurrent();
            revertInfo.increaseRepeat();
            return true;
        }

        try {
            boolean flushNeeded = false;
            // Position the RawContacts insert will take once this contact's operations are
            // appended to the batch. Every data row back-references this index to get the new raw
            // contact id. For example, with 40 operations already pending, the raw contact is
            // operation 40.
            rawContactRef = pendingOps.size();
            // The contact's operations are collected here first and only appended to the shared
            // batch at the end. An exception partway through therefore drops just this contact and
            // leaves the pending batch and its indexes intact.
            final List<ContentProviderOperation> opsTmp = new ArrayList<ContentProviderOperation>(
                    5);

            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(RawContacts.CONTENT_URI);
            // The account is attached only when the same name and type exist on this device.
            // Otherwise the raw contact is inserted without account fields.
            if (hasAccount(contactBean.getAccountName(),
                    contactBean.getAccountType())) {
                builder.withValue(RawContacts.ACCOUNT_TYPE,
                        contactBean.getAccountType());
                builder.withValue(RawContacts.ACCOUNT_NAME,
                        contactBean.getAccountName());
            }
            builder.withValue(RawContacts.AGGREGATION_MODE,
                    contactBean.getAggregationMode());
            builder.withValue(RawContacts.SOURCE_ID, contactBean.getSourceId());
            builder.withValue(RawContacts.STARRED, contactBean.getStarred());
            builder.withValue(RawContacts.SYNC1, contactBean.getSync1());
            builder.withValue(RawContacts.SYNC2, contactBean.getSync2());
            builder.withValue(RawContacts.SYNC3, contactBean.getSync3());
            builder.withValue(RawContacts.SYNC4, contactBean.getSync4());
            builder.withYieldAllowed(true);
            opsTmp.add(builder.build());

            // phones
            if (contactBean.getPhone().size() > 0) {
                for (int j = 0; j < contactBean.getPhone().size(); j++) {
                    PhoneStruct tmp = contactBean.getPhone().get(j);
                    String type = tmp.getLabel();
                    // A label made only of backslashes is treated as empty. For example, "\\"
                    // becomes "". A null label throws here, and the outer catch skips the whole
                    // contact.
                    type = (type.replace("\\", "").length() == 0) ? "" : type;
                    String label = tmp.getId();
                    // When label text is present but the type id is empty, the type becomes "0",
                    // the custom type in ContactsContract.
                    label = (!TextUtils.isEmpty(type) && TextUtils
                            .isEmpty(label)) ? "0" : label;

                    builder = newDataInsert();
                    builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    builder.withValue(Phone.NUMBER, tmp.getName());
                    // Type and label are written only when a type id exists. Otherwise the phone
                    // row has just the number.
                    if (!TextUtils.isEmpty(label)) {
                        builder.withValue(Phone.TYPE, label);
                        builder.withValue(Phone.LABEL, type);
                    }
                    opsTmp.add(builder.build());
                }
            }
            // emails
            if (contactBean.getEmail().size() > 0) {
                for (int j = 0; j < contactBean.getEmail().size(); j++) {
                    EmailStruct tmp = contactBean.getEmail().get(j);
                    String type = tmp.getLabel();
                    type = (type.replace("\\", "").length() == 0) ? "" : type;
                    String label = tmp.getId();
                    label = (!TextUtils.isEmpty(type) && TextUtils
                            .isEmpty(label)) ? "0" : label;

                    builder = newDataInsert();
                    builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    builder.withValue(Email.DATA, tmp.getAddress());
                    // Unlike phones, email and address rows always get type and label, even when
                    // both are empty.
                    builder.withValue(Email.TYPE, label);
                    builder.withValue(Email.LABEL, type);
                    opsTmp.add(builder.build());
                }
            }
            // 基本信息
            builder = newDataInsert();
            builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            builder.withValue(
                    StructuredName.DISPLAY_NAME,
                    contactBean.getName());
            builder.withValue(StructuredName.FAMILY_NAME,
                    contactBean.getFamilyName());
            builder.withValue(StructuredName.GIVEN_NAME,
                    contactBean.getGivenName());
            builder.withValue(StructuredName.MIDDLE_NAME,
                    contactBean.getMiddleName());
            builder.withValue(StructuredName.PREFIX,
                    contactBean.getPrefix());
            builder.withValue(StructuredName.SUFFIX,
                    contactBean.getSuffix());
            opsTmp.add(builder.build());

            // 分组
            if (!TextUtils.isEmpty(contactBean.getGroups())) {
                // Only groups inserted during this run are in groupIds. A contact whose group was
                // skipped as already present, or failed to insert, gets no membership row.
                String newGroupId = groupIds.get(contactBean.getGroups());
                if (!TextUtils.isEmpty(newGroupId)) {
                    // 当前分组已成功还原到本地
                    ContentProviderOperation.Builder insertBuilder = newDataInsert();
                    insertBuilder
                            .withValue(Data.MIMETYPE,
                                    GroupMembership.CONTENT_ITEM_TYPE);
                    insertBuilder.withValue(
                            GroupMembership.GROUP_ROW_ID,
                            newGroupId);

                    opsTmp.add(insertBuilder.build());
                }
            }

            // address
            if (contactBean.getAddr().size() > 0) {
                for (int j = 0; j < contactBean.getAddr().size(); j++) {
                    AddressStruct tmp = contactBean.getAddr()
                            .get(j);
                    String type = tmp.getLabel();
                    type = (type.replace("\\", "").length() == 0) ? "" : type;
                    String label = tmp.getId();
                    label = (!TextUtils.isEmpty(type) && TextUtils
                            .isEmpty(label)) ? "0" : label;

                    builder = newDataInsert();
                    builder.withValue(Data.MIMETYPE,
                            StructuredPostal.CONTENT_ITEM_TYPE);
                    builder.withValue(
                            StructuredPostal.FORMATTED_ADDRESS,
                            tmp.getAddress());
                    builder.withValue(
                            StructuredPostal.STREET,
                            tmp.getStreet());
                    builder.withValue(
                            StructuredPostal.POBOX,
                            tmp.getPobox());
                    builder.withValue(
                            StructuredPostal.NEIGHBORHOOD,
                            tmp.getNeighbourhood());
                    builder.withValue(
                            StructuredPostal.CITY,
                            tmp.getCity());
                    builder.withValue(
                            StructuredPostal.REGION,
                            tmp.getRegion());
                    builder.withValue(
                            StructuredPostal.POSTCODE,
                            tmp.getPostcode());
                    builder.withValue(
                            StructuredPostal.COUNTRY,
                            tmp.getCountry());

                    builder.withValue(
                            StructuredPostal.TYPE,
                            label);
                    builder.withValue(
                            StructuredPostal.LABEL,
                            type);

                    opsTmp.add(builder.build());
                }
            }

            // nickname
            if (contactBean.getNickname().length() > 0) {
                builder = newDataInsert();
                builder.withValue(Data.MIMETYPE,
                        Nickname.CONTENT_ITEM_TYPE);
                builder.withValue(Nickname.NAME,
                        contactBean.getNickname());
                opsTmp.add(builder.build());
            }
            // organization
            if (contactBean.getCompany().length() > 0) {
                // The title is stored only together with a non-empty company. A title alone is not
                // restored.
                builder = newDataInsert();
                builder.withValue(Data.MIMETYPE,
                        Organization.CONTENT_ITEM_TYPE);
                builder.withValue(
                        Organization.COMPANY,
                        contactBean.getCompany());
                builder.withValue(Organization.TITLE,
                        contactBean.getTitle());
                opsTmp.add(builder.build());
            }
            // website
            if (contactBean.getWeb().length() > 0) {
                builder = newDataInsert();
                builder.withValue(Data.MIMETYPE,
                        Website.CONTENT_ITEM_TYPE);
                builder.withValue(Website.URL,
                        contactBean.getWeb());
                opsTmp.add(builder.build());
            }
            // im
            if (contactBean.getIm().size() > 0) {
                for (int j = 0; j < contactBean.getIm().size(); j++) {
                    ImStruct tmp = contactBean.getIm().get(j);
                    String type = tmp.getImProtocol();
                    String rawLabel = tmp.getCustomIm();
                    // The protocol is set to "-1", the custom protocol, only when a custom name
                    // exists and no protocol was given. Otherwise the given protocol is kept as
                    // is.
                    String label = TextUtils.isEmpty(rawLabel)
                            || !TextUtils.isEmpty(type) ? type : "-1";

                    builder = newDataInsert();
                    builder.withValue(Data.MIMETYPE,
                            Im.CONTENT_ITEM_TYPE);
                    builder.withValue(Im.DATA, tmp.getIm());
                    builder.withValue(Im.TYPE, tmp.getImType());
                    builder.withValue(Im.PROTOCOL, label);
                    builder.withValue(Im.CUSTOM_PROTOCOL, rawLabel);

                    opsTmp.add(builder.build());
                }
            }
            // photo
            if (contactBean.getPhoto() != null && contactBean.getPhoto().length > 0) {
                flushNeeded = true;
                builder = newDataInsert();
                builder.withValue(Data.MIMETYPE,
                        Photo.CONTENT_ITEM_TYPE);
                builder.withValue(Photo.PHOTO,
                        contactBean.getPhoto());
                opsTmp.add(builder.build());
            }
            // note
            if (contactBean.getNote().length() > 0) {
                builder = newDataInsert();
                builder.withValue(Data.MIMETYPE,
                        Note.CONTENT_ITEM_TYPE);
                builder.withValue(Note.NOTE,
                        contactBean.getNote());
                opsTmp.add(builder.build());
            }
            // event
            if (contactBean.getEvent().size() > 0) {
                for (int j = 0; j < contactBean.getEvent().size(); j++) {
                    EventStruct tmp = contactBean.getEvent().get(
                            j);
                    builder = newDataInsert();
                    builder.withValue(Data.MIMETYPE,
                            Event.CONTENT_ITEM_TYPE);
                    builder.withValue(Event.START_DATE,
                            tmp.getEvent());
                    builder.withValue(Event.TYPE, tmp.getId());
                    opsTmp.add(builder.build());
                }
            }
            pendingOps.addAll(opsTmp);
            // pendingCount counts contacts, not operations. The batch is sent after 20 contacts,
            // or at once when this contact carries a photo, so photo bytes never wait in a larger
            // batch.
            if (++pendingCount == 20 || flushNeeded) {
                flushBatch();
            }

        } catch (Exception e) {
            AppLog.warn(TAG, "还原单个联系人时异常，%s，%s",
                    contactBean, AppLog.formatThrowable(e));
        }

        return true;
    }

    @Override
    public final boolean onContactsGroup(
            ContactsGroupBean contactsGroupBean) {
        if (reporter.isCancel()) {
            reporter.setStatus(RevertReporter.STATUS_CANCEL);
            return false;
        }

        // A group already present locally is skipped and not added to groupIds.
        if (groupKeys.contains(contactsGroupBean.generateKey())) {
            return true;
        }

        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, contactsGroupBean.getName());
        values.put(Groups.NOTES, contactsGroupBean.getNotes());
        values.put(Groups.SYSTEM_ID,
                contactsGroupBean.getSystemId());
        values.put(Groups.GROUP_VISIBLE,
                contactsGroupBean.getGroupVisible());
        values.put(Groups.SHOULD_SYNC,
                contactsGroupBean.getShouldSync());

        if (hasAccount(contactsGroupBean.getAccountName(),
                contactsGroupBean.getAccountType())) {
            values.put(Groups.ACCOUNT_NAME,
                    contactsGroupBean.getAccountName());
            values.put(Groups.ACCOUNT_TYPE,
                    contactsGroupBean.getAccountType());
        }

        values.put(Groups.SOURCE_ID,
                contactsGroupBean.getSourceId());
        values.put(Groups.SYNC1, contactsGroupBean.getSync1());
        values.put(Groups.SYNC2, contactsGroupBean.getSync2());
        values.put(Groups.SYNC3, contactsGroupBean.getSync3());
        values.put(Groups.SYNC4, contactsGroupBean.getSync4());

        Uri.Builder uriBuilder = Groups.CONTENT_URI
                .buildUpon();
        // Marks the caller as a sync adapter, so the provider does not flag the new group as a
        // dirty local change.
        uriBuilder.appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true");

        Uri result = getContentResolver().insert(uriBuilder.build(),
                values);
        // A failed insert makes this throw. The group loop in the archive path catches it and
        // stops restoring further groups.
        long groupId = ContentUris.parseId(result);

        // Keyed by the group id from the backup. That is the value a contact's getGroups() is
        // looked up by.
        groupIds.put(contactsGroupBean.getId(),
                String.valueOf(groupId));

        return true;
    }

    @Override
    public final void onCount(int count) {
        AppLog.info(TAG, "本次需要还原的联系人个数：%d", count);
        reporter.setTotal(count);

        revertInfo.setTote(count);
    }

    /**
     * The vCard path ends here, so contacts still pending in the last batch are sent now.
     */
    @Override
    public final void onFinished() {
        flushBatch();
    }

    @Override
    protected final String[] getProjection() {
        return new String[]{
                // data表的raw_contact_id,即属于哪个联系人
                ContactsContract.Data.RAW_CONTACT_ID,
                // 具体的值(如电话号码号码)
                ContactsContract.Data.DATA1,
                // 电话的类型
                ContactsContract.Data.DATA2,
                // 标签(比如是公司的还是家里的等)
                ContactsContract.Data.DATA3,
                ContactsContract.Data.DATA4,
                ContactsContract.Data.DATA5,
                ContactsContract.Data.DATA6,
                ContactsContract.Data.DATA7,
                ContactsContract.Data.DATA8,
                ContactsContract.Data.DATA9,
                ContactsContract.Data.DATA10,
                // 表示这条数据所属的类型("mimetype")
                ContactsContract.Data.MIMETYPE };
    }
}
