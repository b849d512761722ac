package com.zalvomex.insidechat;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvomex.insidechat.model.User;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which users sent messages that were not read yet (their ids, in the chat preferences).
 */
public class Storage {

    private static final String UNREAD_KEY = "unreadMessages";

    public static synchronized void setUserUnreadMessages(Context context, User user) {
        if (user == null || user.getId() == null) {
            return;
        }
        Set<String> unread = getUnread(context);
        if (unread.add(user.getId())) {
            getPreferences(context).edit().putStringSet(UNREAD_KEY, unread).apply();
        }
    }

    /**
     * @return true if the user had unread messages
     */
    public static synchronized boolean removeUnreadMessage(Context context, User user) {
        if (user == null || user.getId() == null) {
            return false;
        }
        Set<String> unread = getUnread(context);
        if (unread.remove(user.getId())) {
            getPreferences(context).edit().putStringSet(UNREAD_KEY, unread).apply();
            return true;
        }
        return false;
    }

    public static synchronized boolean hasUnreadMessages(Context context, User user) {
        return user != null && getUnread(context).contains(user.getId());
    }

    private static Set<String> getUnread(Context context) {
        // A copy: the set returned by SharedPreferences must not be modified.
        return new HashSet<>(getPreferences(context).getStringSet(UNREAD_KEY, new HashSet<String>()));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
