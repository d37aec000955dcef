/*
 * Wraps the app's default SharedPreferences in one shared instance that getInstance builds from
 * the application context. saveParam and getParam choose a typed put or get by the value's simple
 * class name. Any other type is Java-serialized, Base64-encoded and stored as a string, which
 * getObject later decodes. saveParam and remove reuse one lazily created Editor and apply changes
 * asynchronously, while the named setters open a fresh editor each time and commit synchronously.
 * Several accessors build keys by appending a suffix to a caller string, so one URL can hold
 * several values.
 */
package com.galvetor.noticekeeplive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SPUtil {
    private SharedPreferences preferences;
    /**
     * Created by the first saveParam or remove call and kept afterwards; both methods are
     * synchronized, so one thread at a time uses it.
     */
    private SharedPreferences.Editor editor = null;
    public static SPUtil preferencesUtil;
    /**
     * Holds the last object decoded by getObject and is returned from there.
     */
    private Object object;

    //设置为私有单例模式
    private SPUtil(Context context) {
        // The application context keeps this instance from holding a shorter-lived context, such
        // as an Activity that has finished.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The context is read only when the instance is first built; later calls return the existing
     * instance and ignore their argument.
     */
    public static SPUtil getInstance(Context context) {
        if (preferencesUtil == null) {
            synchronized (SPUtil.class) {
                // The second check stops two threads that both passed the first check from each
                // building an instance.
                if (preferencesUtil == null) {
                    preferencesUtil = new SPUtil(context);
                }
            }
        }

        return preferencesUtil;
    }

    /**
     * 保存数据，非基本类型需实现Serializable
     */
    public synchronized void saveParam(String key, Object param) {
        if (this.editor == null) {
            this.editor = preferences.edit();
        }

        // The runtime type picks the writer: Integer 5 gives "Integer" and so putInt. Other
        // wrappers such as Double or Short fall to the default branch and are serialized. A null
        // param throws NullPointerException here.
        String type = param.getClass().getSimpleName();
        switch (type) {
            case "String":
                this.editor.putString(key, (String) param);
                break;
            case "Integer":
                this.editor.putInt(key, (Integer) param);
                break;
            case "Boolean":
                this.editor.putBoolean(key, (Boolean) param);
                break;
            case "Float":
                this.editor.putFloat(key, (Float) param);
                break;
            case "Long":
                this.editor.putLong(key, (Long) param);
                break;
            default:
                // A class that does not implement Serializable is rejected here, before anything
                // is put in the editor.
                if (!(param instanceof Serializable)) {
                    throw new IllegalArgumentException(param.getClass().getName() + " 必须实现Serializable接口!");
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                try {
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(param);
                    // Base64.DEFAULT may insert line breaks, and getObject decodes with the same
                    // flag, so they are accepted on the way back.
                    String objectVal = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);//使用Base64转码后存为字符串
                    this.editor.putString(key, objectVal);
                    Log.d(this.getClass().getSimpleName(), "save object success");
                } catch (IOException e) {
                    // On failure, such as a field that is not Serializable, nothing is put for
                    // this key and the caller gets the error.
                    e.printStackTrace();
                    Log.e(this.getClass().getSimpleName(), "save object error");
                    throw new IllegalArgumentException(param.getClass().getName() + " 必须实现Serializable接口!", e);
                }
        }

        // apply updates memory at once and writes to disk in the background, so write errors never
        // reach the caller.
        this.editor.apply();
    }

    //删除接口
    public synchronized void remove(String key) {

        if (this.editor == null) {
            this.editor = preferences.edit();
        }

        this.editor.remove(key);

        this.editor.apply();
    }


    //获取数据
    public Object getParam(String key, Object defaultObject) {
        // A null default means the caller expects a serialized object.
        if (defaultObject == null) {
            return this.getObject(key);
        }

        // The default's type also decides which getter reads the key. If the stored value has
        // another type, SharedPreferences throws ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        switch (type) {
            case "String":
                return this.preferences.getString(key, (String) defaultObject);
            case "Integer":
                return this.preferences.getInt(key, ((Integer) defaultObject).intValue());
            case "Boolean":
                return this.preferences.getBoolean(key, ((Boolean) defaultObject).booleanValue());
            case "Float":
                return this.preferences.getFloat(key, ((Float) defaultObject).floatValue());
            case "Long":
                return this.preferences.getLong(key, ((Long) defaultObject).longValue());
            default:
                // For example, a Double default leads here, and the default is never returned; a
                // missing key gives null.
                return this.getObject(key);
        }
    }

    public void setAccoutCurrent(String acc, boolean isRUN) {
        // The raw caller string is the key. It shares one namespace with setNotifyId, setUrl and
        // setTime, which also use raw keys.
        preferences.edit().putBoolean(acc, isRUN).commit();
    }

    public boolean getAccoutCurrent(String acc) {
        return preferences.getBoolean(acc, false);
    }


    public void setCurrentRun(boolean isRUN) {
        preferences.edit().putBoolean("isRUN", isRUN).commit();
    }

    public boolean getCurrentRun() {
        // Returns true when the flag was never set.
        return preferences.getBoolean("isRUN", true);
    }

    // 结束服务接口
    public void setCloseAllRun(boolean isRUN) {
        preferences.edit().putBoolean("CloseAllService", isRUN).commit();
    }

    public boolean getCloseAllRun() {
        return preferences.getBoolean("CloseAllService", false);
    }


    // 保存urlSchema
    public void setUrlSchema(String urlSchema) {
        preferences.edit().putString("urlSchema", urlSchema).commit();
    }

    public String getUrlSchema() {
        return preferences.getString("urlSchema", "");
    }

    // LocationInterfilter定位时间间隔
    public void setLocationInterfilter(String url, int inter) {
        // The key is url plus "inter", so url "a" gives "ainter"; the getter falls back to 10.
        preferences.edit().putInt(url + "inter", inter).commit();
    }

    public int getLocationInterfilter(String url) {
        return preferences.getInt(url + "inter", 10);
    }

    // Up间隔时间
    public void setUpInterfilter(String url, int inter) {
        preferences.edit().putInt(url + "up", inter).commit();
    }

    public int getUpInterfilter(String url) {
        return preferences.getInt(url + "up", 10);
    }

    // 保存info信息
    public void setInfo(String url, String info) {
        preferences.edit().putString(url + "info", info).commit();
    }

    public String getInfo(String url) {
        return preferences.getString(url + "info", "");
    }


    // 设置myUserId
    public void setUserId(String userId) {
        preferences.edit().putString("myUserId", userId).commit();
    }

    // 标记通知id
    public void setNotifyId(String url) {
        // Stores true under the caller's key; getNotifyId reads that same key and returns false
        // when it is unset.
        preferences.edit().putBoolean(url, true).commit();
    }

    public boolean getNotifyId(String userId) {
        return preferences.getBoolean(userId, false);
    }


    public String getUserId() {
        return preferences.getString("myUserId", "");
    }

    //保存jd信息
    public void setJD(String url, String JD) {
        preferences.edit().putString(url + "jd", JD).commit();
    }

    public String getJD(String url) {
        return preferences.getString(url + "jd", "");
    }

    public void setUrl(String url, String id) {
        // getUrl must be given the same string that was passed here as url to find id.
        preferences.edit().putString(url, id).commit();
    }

    //设置SercetKey
    public void setSercetKey(String Url) {
        preferences.edit().putString("sercetKey", Url).commit();
    }

    public String getSercetKey() {
        return preferences.getString("sercetKey", "");
    }

    public void setNet(boolean isRUN) {
        preferences.edit().putBoolean("close", isRUN).commit();
    }

    public boolean getNet() {
        return preferences.getBoolean("close", false);
    }

    public String getUrl(String id) {
        return preferences.getString(id, "");
    }

    //按key保存时间
    public void setTime(String URL, int t) {
        preferences.edit().putInt(URL, t).commit();
    }

    public int getTime(String URL) {
        // Returns 5 when nothing is stored under URL.
        return preferences.getInt(URL, 5);
    }


    /**
     * 程序是否第一次运行
     */
    public boolean isFirst() {
        // The Boolean default sends getParam to getBoolean, so this is true until setFirst stores
        // a value.
        return (Boolean) this.getParam("isFirst", true);
    }

    public void setFirst(Boolean flag) {
        // This goes through saveParam, so it is applied asynchronously rather than committed.
        this.saveParam("isFirst", flag);
    }

    /**
     * 程序是否为登录状态
     */
    public boolean isLogin() {
        return (Boolean) this.getParam("isLogin", false);
    }

    public void setLogin(Boolean flag) {
        this.saveParam("isLogin", flag);
    }

    /**
     * 获取Object
     */
    public synchronized Object getObject(String key) {
        // A missing key gives "", which decodes to an empty array. The ObjectInputStream
        // constructor then throws on the missing header, and the method returns null.
        String productBase64 = this.preferences.getString(key, "");
        byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);//对Base64格式的数据进行还原操作,转回Byte

        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
            ObjectInputStream obj = new ObjectInputStream(bais);
            // The result is also kept in a shared field, so this method is synchronized.
            this.object = obj.readObject();
            Log.d(this.getClass().getSimpleName(), "Get object success");
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Get object is error");
            // Failures to deserialize return null. getString and Base64.decode sit outside the
            // try, so a non-string value throws ClassCastException and malformed Base64 throws
            // IllegalArgumentException to the caller instead.
            return null;
        }

        return this.object;
    }
}
