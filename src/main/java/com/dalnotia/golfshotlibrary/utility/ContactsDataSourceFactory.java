package com.dalnotia.golfshotlibrary.utility;

/**
 * Hands out the contacts source of this platform.
 */
public class ContactsDataSourceFactory {

    private static final ContactsDataSource sDataSource = new ContactsDataSource();

    public static ContactsDataSource getDataSource() {
        return sDataSource;
    }
}
