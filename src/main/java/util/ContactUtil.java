/*
 * Loads the device's phone contacts into a shared static list and offers helpers to search and
 * tick them. queryContacts clears the shared state, queries phone rows sorted by sort key, and
 * hands the cursor to ThreadPoolUtil.executor. There, rows are de-duplicated by name plus number
 * and given a pinyin value before the observer gets the list. filterContacts reads that shared
 * list, so it only sees contacts once a query has filled it. markChecked works on lists the caller
 * passes in.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norsavo.blewatch.base.Model.ContactModel;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.Util.ThreadPoolUtil;

import transfer.DataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ContactUtil {

    /**
     * Keys are the display name joined directly to the number; they skip repeated rows within a
     * single query and are cleared when the next query starts.
     */
    public static HashMap<String,Boolean> addedKeys = new HashMap<>();

    /**
     * The observer receives this very list rather than a copy, so the next queryContacts call
     * empties what an earlier caller holds.
     */
    public static List<ContactModel> contacts = new CopyOnWriteArrayList<>();

    /**
     * where and args are passed straight through as the selection and its arguments.
     */
    public static void queryContacts(Context context, String where, String[] args, DataCallback<List<ContactModel>> observer) {
        addedKeys.clear();
        contacts.clear();
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone._ID
        };

        Cursor cursor = context.getContentResolver().query(ContactsContract
                .CommonDataKinds.Phone.CONTENT_URI, projection, where, args,
                "sort_key ASC");

        // On no rows the callback runs at once on the calling thread with a new empty list, while
        // a non-empty result is delivered later from a pool thread.
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null) {
                cursor.close();
            }
            observer.onData(new ArrayList<>());
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            observer.onData(new ArrayList<>());
        } else {
            // Reads the rows off the calling thread; the cursor is closed after the callback
            ThreadPoolUtil.executor.execute(() -> {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // A second row with the same name and number, such as one contact listed
                    // twice, finds its key here and is logged but not added.
                    boolean hasAdd = addedKeys.containsKey(name+number);
                    Dt.d("ContactUtil queryContacts name= "+name+",mobile="+number+",hasAdd="+hasAdd);
                    if (!hasAdd){
                        addedKeys.put(name+number,true);
                        ContactModel contact = new ContactModel();
                        contact.setName(name);
                        contact.setMobile(number);
                        contact.setPing(PinyinUtil.toPinyin(contact.getName()));
                        contacts.add(contact);
                    }
                } while (cursor.moveToNext());

                observer.onData(contacts);
                cursor.close();
            });
        }
    }

    /**
     * Whitespace is removed from the mobile and the name before a case-sensitive substring test.
     * For example, mobile "138 0013 8000" with filter "1380013" matches. An empty filter matches
     * any contact whose mobile or name is non-empty.
     */
    public static boolean matchContact(String filterStr, ContactModel contact){
        boolean matched = !TextUtils.isEmpty(contact.getMobile())&&contact.getMobile()
                .replaceAll("\\s", "")
                .contains(filterStr);
        if (!TextUtils.isEmpty(contact.getName()) && contact.getName().replaceAll("\\s", "")
                .contains(filterStr)) {
            matched = true;
        }
        return matched;
    }

    /**
     * Returns a new list. Streaming over the copy-on-write list reads a snapshot, so a query
     * running at the same time does not disturb it.
     */
    public static List<ContactModel> filterContacts(Context context, String filterStr) {
        return contacts.stream().filter(m->matchContact(filterStr,m)).collect(Collectors.toList());
    }

    /**
     * Sets the check flag on entries of fullList in place and returns that same list. Names and
     * mobiles must be non-null. For example, a full entry "Anna Lee" with the same mobile as an
     * already entry "anna" is checked, because the lower-cased name starts with "anna".
     */
    public static List<ContactModel> markChecked(List<ContactModel> fullList, List<ContactModel> alreadyList) {
        for (ContactModel fullModel : fullList) {
            for (ContactModel alreadyItem : alreadyList) {
                if (fullModel.getName()
                        .toLowerCase()
                        .startsWith(alreadyItem.getName().toLowerCase())
                        && fullModel
                        .getMobile()
                        .equals(alreadyItem.getMobile())) {
                    fullModel.setCheck(true);
                    break;
                }
            }
        }
        return fullList;
    }
}
