/*
 * Detects which device contacts were added, removed or changed since the previous call.
 * diffContacts reads all non-deleted raw contacts and merges rows that share a contact id. It
 * reduces each contact to a key made of its id and version, and compares that key set with the one
 * stored by ContactHashDatabase. Ids are sorted into new, removed and changed sets, and the
 * current key set is then saved so the next call diffs against it. The singleton keeps only a weak
 * reference to the first context it is given.
 */
package com.evrevex.contacthash;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.crashlytics.android.Crashlytics;
import com.evrevex.contacthash.db.ContactHashDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class ContactHashManager {
    // Keys of the result map: ids of added, removed and modified contacts.
    public static int KEY_NEW = 0;
    public static int KEY_REMOVED = 1;
    /**
     * Holds ids found in both the added and the removed key sets, which happens when a contact's
     * version differs from the stored one.
     */
    public static int KEY_UNCHANGED = 2;

    private static ContactHashManager instance = null;
    /**
     * Joins the fields in merged values and in keys. Splitting with a limit of 5 keeps any such
     * character inside the trailing name.
     */
    private static final String separator = "\007";
    private WeakReference<Context> contextRef;

    /**
     * Only the first call's context is kept; the argument of later calls is ignored once the
     * instance exists.
     */
    public static synchronized ContactHashManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactHashManager(context);
        }
        return instance;
    }

    private ContactHashManager() {
    }

    private ContactHashManager(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    // calculates the difference between contacts from the last stored hash
    public final HashMap<Integer, HashSet<Integer>> diffContacts() {
        StringBuilder stringBuilderKey = new StringBuilder();
        StringBuilder stringBuilderValue = new StringBuilder();
        HashMap<String, String> contactDataMap = null;

        Cursor rawContactCursor = null;
        try {
            final Uri contacts = ContactsContract.RawContacts.CONTENT_URI;
            // Deleted raw contacts are excluded, and rows are sorted by contact id and then by
            // version, so rows of one contact arrive together.
            rawContactCursor = contextRef.get().getContentResolver()
                    .query(contacts, new String[]{RawContacts.CONTACT_ID, RawContacts.VERSION,
                                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.TIMES_CONTACTED,
                                    ContactsContract.Contacts.LAST_TIME_CONTACTED,
                                    ContactsContract.Contacts.STARRED,
                                    RawContacts.RAW_CONTACT_IS_USER_PROFILE
                            }, RawContacts.DELETED + " = 0", // selection
                            null,
                            // selection args
                            RawContacts.CONTACT_ID + " ASC, " + RawContacts.VERSION
                                    + " ASC");
            if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
                contactDataMap = new HashMap<String, String>(rawContactCursor.getCount());
            } else {
                contactDataMap = null;
            }
            if (contactDataMap != null) {
                do {
                    String contactId = rawContactCursor.getString(0);
                    String name = rawContactCursor.getString(2);

                    // Rows lacking an id or a display name are skipped, so such contacts never
                    // appear in any result set.
                    if (contactId != null && name != null) {
                        String version = rawContactCursor.getString(1);
                        String timesContacted = rawContactCursor.getString(3);
                        String lastTimeContacted = rawContactCursor.getString(4);
                        String starred = rawContactCursor.getString(5);

                        // Missing numeric fields default to 0 so that the merge branch can always
                        // parse them.
                        if (starred == null) {
                            starred = "0";
                        }
                        if (timesContacted == null) {
                            timesContacted = "0";
                        }
                        if (lastTimeContacted == null) {
                            lastTimeContacted = "0";
                        }
                        if (version == null) {
                            version = "0";
                        }
                        stringBuilderValue.setLength(0);
                        stringBuilderValue.append(starred)
                                .append(separator)
                                .append(timesContacted)
                                .append(separator)
                                .append(lastTimeContacted)
                                .append(separator)
                                .append(version)
                                .append(separator)
                                .append(name);
                        // A contact can own several raw contacts: the first row is stored as is
                        // and later rows are merged into it.
                        if (!contactDataMap.containsKey(contactId)) {
                            contactDataMap.put(contactId, stringBuilderValue.toString());
                        } else {// merge both the strings to maximize the info
                            String oldData = contactDataMap.get(contactId);
                            String[] valueComponents = oldData.split(separator, 5);

                            int starredV0 = Integer.valueOf(starred);
                            long timesContactedV0 = Long.valueOf(timesContacted);
                            long lastTimeContactedV0 = Long.valueOf(lastTimeContacted);
                            int versionV0 = Integer.valueOf(version);

                            int starredV1 = Integer.valueOf(valueComponents[0]);
                            long timesContactedV1 = Long.valueOf(valueComponents[1]);
                            long lastTimeContactedV1 = Long.valueOf(valueComponents[2]);
                            int versionV1 = Integer.valueOf(valueComponents[3]);

                            // Each numeric field keeps the larger value, and the name comes from
                            // the latest row. For example, stored 0,2,100,3 and a new row 1,0,50,5
                            // merge to 1,2,100,5.
                            starredV1 = starredV1 > starredV0 ? starredV1 : starredV0;
                            timesContactedV1 = timesContactedV1 > timesContactedV0 ? timesContactedV1 : timesContactedV0;
                            lastTimeContactedV1 = lastTimeContactedV1 > lastTimeContactedV0 ? lastTimeContactedV1 : lastTimeContactedV0;
                            versionV1 = versionV1 > versionV0 ? versionV1 : versionV0;

                            stringBuilderValue.setLength(0);
                            stringBuilderValue.append(String.valueOf(starredV1))
                                    .append(separator)
                                    .append(String.valueOf(timesContactedV1))
                                    .append(separator)
                                    .append(String.valueOf(lastTimeContactedV1))
                                    .append(separator)
                                    .append(String.valueOf(versionV1))
                                    .append(separator)
                                    .append(name);
                            contactDataMap.put(contactId, stringBuilderValue.toString());
                        }
                    }
                } while (rawContactCursor.moveToNext());
            }
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException e1) {
                // Crashlytics is not initialised
            }
            e.printStackTrace();
            // contacts could not be read: report no changes and keep the stored hashes
            HashMap<Integer, HashSet<Integer>> noChange = new HashMap<Integer, HashSet<Integer>>();
            noChange.put(KEY_NEW, new HashSet<Integer>());
            noChange.put(KEY_REMOVED, new HashSet<Integer>());
            noChange.put(KEY_UNCHANGED, new HashSet<Integer>());
            return noChange;
        } finally {
            if (rawContactCursor != null)
                rawContactCursor.close();
        }

        // With no readable rows the current set is empty, so every stored key counts as removed.
        if (contactDataMap == null) {//empty contacts
            contactDataMap = new HashMap<String, String>(0);
        }

        HashMap<String, String> contactHashMap = new HashMap<String, String>(contactDataMap.size());
        String key;
        for (Iterator iterator = contactDataMap.keySet().iterator(); iterator
                .hasNext(); ) {
            key = (String) iterator.next();
            String[] value = contactDataMap.get(key).split(separator, 5);
            // Only the id and version form the key, so a change in the other merged fields alone
            // produces no difference. For example, id 42 at version 5 gives 42, the separator,
            // then 5.
            contactHashMap.put(key, key + separator + value[3]);//append version
        }

        Iterator<String> itr = contactHashMap.keySet().iterator();
        HashSet<String> nameSet = new HashSet<String>();
        while (itr.hasNext()) {
            key = itr.next();
            stringBuilderKey.setLength(0);
            stringBuilderKey.append(contactHashMap.get(key));
            nameSet.add(stringBuilderKey.toString());
        }

        // The key set saved by the previous call, or an empty set on the first run.
        HashSet<String> contactHashes = ContactHashDatabase.getInstance(contextRef.get()).loadHashes();

        // Keys only in the current set count as added and keys only in the stored set count as
        // deleted; keys in both fall into neither.
        HashSet<String> addedSet = new HashSet<String>();
        addedSet.addAll(nameSet);
        addedSet.removeAll(contactHashes);

        HashSet<String> deletedSet = new HashSet<String>();
        deletedSet.addAll(contactHashes);
        deletedSet.removeAll(nameSet);

        int addedSize = addedSet.size();
        int deletedSize = deletedSet.size();
        List<Integer> addedIdList;
        if (addedSize > 0) {
            addedIdList = new ArrayList<Integer>(addedSize);
            for (String idName : addedSet) {
                // The id is the part before the first separator.
                addedIdList.add(Integer.parseInt(idName.split(separator, 2)[0]));
            }
        } else {
            addedIdList = new ArrayList<Integer>();
        }
        List<Integer> deletedIdList;
        if (deletedSize > 0) {
            deletedIdList = new ArrayList<Integer>(deletedSize);
            for (String idName : deletedSet) {
                deletedIdList.add(Integer.parseInt(idName.split(separator, 2)[0]));
            }
        } else {
            deletedIdList = new ArrayList<Integer>();
        }

        // An id in both lists had its key replaced. For example, stored keys for id 42 version 5
        // and id 40 version 2, against current keys for id 42 version 6 and id 43 version 1, give
        // new {43}, removed {40} and changed {42}.
        HashSet<Integer> addedIdSet = new HashSet<Integer>();
        addedIdSet.addAll(addedIdList);
        addedIdSet.removeAll(deletedIdList);

        HashMap<Integer, HashSet<Integer>> result = new HashMap<Integer, HashSet<Integer>>();
        result.put(KEY_NEW, addedIdSet);

        HashSet<Integer> deletedIdSet = new HashSet<Integer>();
        deletedIdSet.addAll(deletedIdList);
        deletedIdSet.removeAll(addedIdList);

        result.put(KEY_REMOVED, deletedIdSet);

        HashSet<Integer> unchangedSet = new HashSet<Integer>();
        unchangedSet.addAll(addedIdList);
        unchangedSet.retainAll(deletedIdList);

        result.put(KEY_UNCHANGED, unchangedSet);

        //store the current hash
        contactHashes.removeAll(deletedSet);
        // After deleted keys are removed and new ones added, the stored set equals the current key
        // set, and it replaces the table contents.
        contactHashes.addAll(addedSet);
        ContactHashDatabase.getInstance(contextRef.get()).saveHashes(contactHashes);

        return result;
    }
}
