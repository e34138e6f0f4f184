// Stand-in for the maker's analytics library (not served): builds the app's analytics events and
// user records. Nothing is kept or sent anywhere; with the "LogPick" log tag at DEBUG each event is
// written to the device log when it is sent.
package com.velviria.lamandys.liba_datapick;

import android.util.Log;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogPickController {

    private static final String TAG = "LogPick";
    private static final LogPickController INSTANCE = new LogPickController();

    private LogPickController() {
    }

    public static LogPickController getInstance() {
        return INSTANCE;
    }

    /** Marks a view for view tracking; nothing tracks views here. */
    public void register(View view) {
    }

    /** Names a view for view tracking; nothing tracks views here. */
    public void setViewName(View view, String name) {
    }

    public PropertyEventBuilder registerEvent() {
        return new PropertyEventBuilder("register");
    }

    public PropertyEventBuilder loginEvent() {
        return new PropertyEventBuilder("login");
    }

    public PayEventBuilder payEvent() {
        return new PayEventBuilder();
    }

    public CustomEventBuilder customEvent(String name) {
        return new CustomEventBuilder(name);
    }

    public UserBuilder accountBuilder() {
        return new UserBuilder("account");
    }

    public UserBuilder userInfoBuilder() {
        return new UserBuilder("userInfo");
    }

    public LabelEventBuilder dataEvent() {
        return new LabelEventBuilder("data");
    }

    public LabelEventBuilder newEvent() {
        return new LabelEventBuilder("new");
    }

    /** A built event or record. */
    public static class Event {
        private final String name;
        private final Map<String, Object> fields;

        Event(String name, Map<String, Object> fields) {
            this.name = name;
            this.fields = new LinkedHashMap<>(fields);
        }

        public void send() {
            record();
        }

        public void track() {
            record();
        }

        public void commit() {
            record();
        }

        private void record() {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, name + " " + fields);
            }
        }
    }

    public abstract static class Builder {
        final String name;
        final Map<String, Object> fields = new LinkedHashMap<>();

        Builder(String name) {
            this.name = name;
        }

        public Event build() {
            return new Event(name, fields);
        }
    }

    public static class PropertyEventBuilder extends Builder {
        PropertyEventBuilder(String name) {
            super(name);
        }

        public PropertyEventBuilder label(String label) {
            fields.put("label", label);
            return this;
        }

        public PropertyEventBuilder property(String key, Object value) {
            fields.put(key, value);
            return this;
        }
    }

    public static class PayEventBuilder extends Builder {
        PayEventBuilder() {
            super("pay");
        }

        public PayEventBuilder item(String item) {
            fields.put("item", item);
            return this;
        }

        public PayEventBuilder orderId(String orderId) {
            fields.put("orderId", orderId);
            return this;
        }

        public PayEventBuilder amount(String amount) {
            fields.put("amount", amount);
            return this;
        }

        public PayEventBuilder success(boolean success) {
            fields.put("success", success);
            return this;
        }

        public PayEventBuilder payWay(String payWay) {
            fields.put("payWay", payWay);
            return this;
        }
    }

    public static class CustomEventBuilder extends Builder {
        CustomEventBuilder(String name) {
            super(name);
        }

        public CustomEventBuilder put(String key, Object value) {
            fields.put(key, value);
            return this;
        }
    }

    public static class UserBuilder extends Builder {
        UserBuilder(String name) {
            super(name);
        }

        public UserBuilder setUserId(String userId) {
            fields.put("userId", userId);
            return this;
        }

        public UserBuilder setPhone(String phone) {
            fields.put("phone", phone);
            return this;
        }

        public UserBuilder setGender(String gender) {
            fields.put("gender", gender);
            return this;
        }

        public UserBuilder setUserName(String userName) {
            fields.put("userName", userName);
            return this;
        }

        public UserBuilder setBirthday(String birthday) {
            fields.put("birthday", birthday);
            return this;
        }

        public UserBuilder setPushToken(String pushToken) {
            fields.put("pushToken", pushToken);
            return this;
        }
    }

    public static class LabelEventBuilder extends Builder {
        LabelEventBuilder(String name) {
            super(name);
        }

        public LabelEventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }
    }
}
