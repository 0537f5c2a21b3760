/*
 * Builds the list of items shown for a launcher icon or widget, picking a content source by the
 * view's kind. A battery widget gets upcoming calendar events, an analog clock gets alarm provider
 * rows, and apps get boost, home-setting, dialer, messaging or contacts entries by type.
 * Content-backed sections query Android content providers through the context's ContentResolver.
 * The calendar, call log and contacts sections first check a runtime permission and request it
 * when it is missing. Four default items follow the type-specific ones for every view except the
 * boost and home-setting types, and item order is the order of the add calls.
 */
package com.prilerex.xlauncher;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.syrorel.alauncher.model.AppInfo;
import com.syrorel.alauncher.view.AnalogClockView;
import com.syrorel.alauncher.view.BatteryWidget;
import com.syrorel.alauncher.view.ItemView;

import java.util.ArrayList;

public class LauncherItemBuilder {
    /**
     * Maps the section codes used below (11 calendar, 12 contacts, 13 call log) to a permission
     * request; any other code does nothing. The cast means context must be an Activity on every
     * path that reaches here. This method returns without waiting for the user's answer, so the
     * current list is built without that section's data.
     */
    private static void requestPermission(Context context, int requestCode) {
        if (requestCode == 11) {
            PermissionRequester.requestPermissions((Activity) context,
                    new String[]{"android.permission.READ_CALENDAR"}, 11);
        } else if (requestCode == 12) {
            PermissionRequester.requestPermissions((Activity) context,
                    new String[]{"android.permission.READ_CONTACTS"}, 11);
        } else if (requestCode == 13) {
            PermissionRequester.requestPermissions((Activity) context,
                    new String[]{"android.permission.READ_CALL_LOG"}, 13);
        }
    }

    /**
     * The instanceof checks come first, so a battery widget or analog clock gets its section
     * whatever its app type. Among the rest the first matching type wins, and the contacts branch
     * matches only that exact activity name. getAppInfo() is still called for every view at the
     * default-items check, so it must be non-null for widgets too. For example, a dialer icon
     * yields up to four call-log items followed by the four defaults.
     */
    public static ArrayList<LauncherItem> buildItems(Context context, ItemView view) {
        ArrayList<LauncherItem> items = new ArrayList<LauncherItem>();
        if (view instanceof BatteryWidget) {
            addCalendarItems(context, view, items);
        } else if (view instanceof AnalogClockView) {
            addAlarmItems(context, view, items);
        } else if (view.getAppInfo().type == AppInfo.TYPE_BOOST) {
            addBoostItems(context, view, items);
        } else if (view.getAppInfo().type == AppInfo.TYPE_HOME_SETTING) {
            addHomeSettingItems(context, view, items);
        } else if (view.getAppInfo().type == AppInfo.TYPE_DIALER) {
            addCallLogItems(context, view, items);
        } else if (view.getAppInfo().type == AppInfo.TYPE_MESSAGING) {
            addSmsItems(context, view, items);
        } else if (view.getAppInfo().activityName.equals("com.android.contacts.activities.PeopleActivity")) {
            addContactItems(context, view, items);
        }

        if (view.getAppInfo().type != AppInfo.TYPE_BOOST && view.getAppInfo().type != AppInfo.TYPE_HOME_SETTING) {
            addDefaultItems(context, view, items);
        }

        return items;
    }

    /**
     * Always adds exactly four items, so the list for an unmatched view holds only these.
     */
    private static void addDefaultItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        items.add(new WeatherItem(context, view, R.drawable.file_icon_library_default, context.getString(R.string.smart_loader_content_library), null));
        items.add(new SettingsItem(context, view, R.drawable.file_icon_setting, context.getString(R.string.group_box_setting), null));
        items.add(new AppItem(context, view, R.drawable.icon_dock_add, context.getString(R.string.uninstall_app), null));
        items.add(new NoteItem(context, view, R.drawable.file_icon_note, context.getString(R.string.instant_search_label_notes), null));
    }

    private static void addCalendarItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        // The header goes in before the permission check, so the section shows its title even
        // without access.
        items.add(new CalendarTitleItem(context, view, R.drawable.ic_event_grey600_48dp, context.getString(R.string.upcoming_events), null));

        // Without READ_CALENDAR the section stops at the header and a request is started; events
        // appear only on a later build after the grant.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(context, 11);
        } else {
            ContentResolver contentResolver = context.getContentResolver();

            long fromMillis = System.currentTimeMillis();
            // Keeps events whose start is at or after now, with the current time written into the
            // selection as a number.
            String mSelectionClause = "(" + CalendarContract.Events.DTSTART + " >= " + fromMillis + ")";
            // Appending limit 3 to the sort order caps the result at the three nearest events;
            // this relies on the provider placing the sort string at the end of its SQL.
            String sortOrder = CalendarContract.Events.DTSTART + " asc limit 3";
            Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI, null, mSelectionClause, null, sortOrder);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            items.add(new CalendarEventItem(context, view, R.drawable.ic_calendar_event, cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE)), null));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failure while reading rows keeps the items already added, and the finally
                    // block closes the cursor on every path.
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * There is no permission check here; the alarm provider is queried directly by its URI, and a
     * null cursor or a refused query leaves only the header.
     */
    private static void addAlarmItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        items.add(new AlarmItem(context, view, R.drawable.ic_alarm_grey600_48dp, context.getResources().getString(R.string.alarms), null));

        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = Uri.parse("content://com.android.alarmclock/alarm");
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, null, null, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Every column of every row becomes its own item whose text is the column
                        // name joined to the value. A column hour holding 7 gives an item reading
                        // hour7, and 2 rows of 10 columns add 20 items.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            String name = cursor.getColumnName(i);
                            String value = cursor.getString(i);
                            items.add(new AlarmItem(context, view, R.drawable.ic_access_alarm_grey600_48dp, name + value, null));
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * The inbox is read without a permission check, and the header goes first; a refused query
     * leaves only the header.
     */
    private static void addSmsItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        items.add(new SmsHeaderItem(context, view, R.drawable.ic_sms_grey600_48dp, context.getResources().getString(R.string.sms), null));

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.parse("content://sms/inbox");
        // The projection order fixes the indexes read below: 0 is the message body and 1 the
        // sender address.
        String column[] = new String[]{"body", "address"};

        Cursor cursor = null;
        try {
            // Newest first, capped at four messages by the limit appended to the sort order.
            cursor = contentResolver.query(uri, column, null, null, "date desc limit 4");
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(new SmsItem(context, view, R.drawable.ic_chat_grey600_48dp, cursor.getString(0), cursor.getString(1)));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Unlike the calendar, alarm and SMS sections, this one adds no header, so without
     * READ_CALL_LOG a dialer's list holds only the default items.
     */
    private static void addCallLogItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(context, 13);
        } else {
            Uri uri_call = CallLog.Calls.CONTENT_URI;
            // Index 0 is the number and 1 the cached name, in the order CallLogItem receives them.
            String[] call_history_projection = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME};

            ContentResolver contentResolver = context.getContentResolver();
            // date desc limit 4 returns at most the four most recent calls.
            Cursor cursor = contentResolver.query(uri_call, call_history_projection, null, null, "date desc limit 4");

            if (cursor != null) {
                try {

                    if (cursor.moveToFirst()) {
                        do {
                            items.add(new CallLogItem(context, view, R.drawable.ic_call_missed_grey600_48dp, cursor.getString(0), cursor.getString(1)));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
    }

    private static void addContactItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(context, 12);
        } else {
            // Only starred contacts are selected; with none starred the loop body never runs and
            // no contact items are added.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "starred =  1 ", null, null);
            if (cursor != null) {
                int contactsCount = cursor.getCount();
                System.out.println("" + contactsCount);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            long contactId = cursor.getLong(cursor.getColumnIndex("_id"));

                            String phoneNumber = "";
                            // One extra query per starred contact reads its phone rows by contact
                            // id.
                            Cursor phones = context.getContentResolver().query
                                    (ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + Long.toString(contactId), null, null);

                            // Each row overwrites phoneNumber, so a contact with several numbers
                            // shows the last row returned, and one with no numbers keeps the empty
                            // string.
                            while (phones.moveToNext()) {
                                phoneNumber = phones.getString(
                                        phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }

                            // Closed inside the loop, so each contact's phone cursor is released
                            // before the next query opens.
                            phones.close();

                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            items.add(new ContactItem(context, view, R.drawable.ic_account_circle_grey600_48dp, name, phoneNumber));
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Boost icons get this single item and nothing else, because buildItems skips the default
     * items for this type.
     */
    private static void addBoostItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        items.add(new SmartItem(context, view, R.drawable.instant_search_ic_text_r, context.getString(R.string.library), null));
    }

    /**
     * Three fixed items; as with the boost section, no default items follow.
     */
    private static void addHomeSettingItems(Context context, ItemView view, ArrayList<LauncherItem> items) {
        items.add(new ShortcutItem(context, view, R.drawable.icon_dock_add, context.getString(R.string.shortcut), null));
        items.add(new MessageTipItem(context, view, R.drawable.ic_textsms_grey600_48dp, context.getString(R.string.text_message), null));
        items.add(new MailTipItem(context, view, R.drawable.ic_mail_grey600_48dp, context.getString(R.string.mail), null));
    }
}
