/*
 * Gives typed access to the SharedPreferences from Kit, covering credentials, tokens, the backend
 * endpoint, install identity, coachmarks, purchases, notifications and expiring keys. The
 * constructor gathers its first-run work in one editor applied at the end: it clears the
 * new-install flag, settles the backend, creates a UUID on first run and records the version code.
 * Those results are cached in fields, so isNewInstall and isVersionUpgraded describe the launch
 * that built this object. Only the password is stored AES-encrypted and Base64-encoded. Set
 * getters return new HashSet copies that callers may change.
 */
package com.daltaro;

import android.content.SharedPreferences;
import android.util.Base64;

import com.creator.machinima.R;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.imaging.AvatarUtils;
import com.daltaro.model.User;
import com.daltaro.net.BackendEndpoint;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.util.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class UserPreferences
  {
    /**
     * Read once when the class loads, and decoded from Base64 into key bytes on every encrypt and
     * decrypt call.
     */
    private static final String decryptKey = Resource.getString(R.string.decrypt_key);

    private final SharedPreferences preferences;
    /**
     * Not final because setBackend replaces it; after construction or setBackend it matches the
     * stored "backend" name.
     */
    private BackendEndpoint backend;
    /**
     * Set only in the constructor, so later changes to the stored values do not affect them.
     */
    private boolean newInstall, versionUpgraded;
    /**
     * Generated once and kept under "uuid", so it stays the same across launches until the store
     * is cleared.
     */
    private final String uuid;


    UserPreferences()
      {
        preferences = Kit.getPreferences();
        // One editor collects every write made during construction so they are all applied
        // together at the end.
        SharedPreferences.Editor editor = preferences.edit();

        // The default of true makes a missing key mean first launch; writing false means only the
        // first construction per install sees true.
        this.newInstall = preferences.getBoolean("new_install", true);
        if (this.newInstall)
          {
            editor.putBoolean("new_install", false);
          }

        try
          {
            // The default name is parsed first, and a stored name then overrides it. For example,
            // a stored "BOGUS" makes valueOf throw IllegalArgumentException, so the catch picks
            // PROD and writes it back over the bad value.
            this.backend = BackendEndpoint.valueOf(Config.defaultBackend);

            String backend = preferences.getString("backend", null);
            if (backend != null)
              this.backend = BackendEndpoint.valueOf(backend);
            else
              editor.putString("backend", this.backend.toString());
          }
        catch (IllegalArgumentException e)
          {
            this.backend = BackendEndpoint.PROD;
            editor.putString("backend", this.backend.toString());
          }

        String uuid = preferences.getString("uuid", null);
        if (uuid == null)
          editor.putString("uuid", uuid = java.util.UUID.randomUUID().toString());
        this.uuid = uuid;

        int currentCode = Resource.getVersionCode();
        // A missing code reads as 0, so a fresh install with code 12 also counts as upgraded (0 <
        // 12). Saving 12 makes the next launch compute 12 < 12, which is false.
        int oldCode     = preferences.getInt("version_code", 0);
        versionUpgraded = oldCode < currentCode;

        if (versionUpgraded)
          editor.putInt("version_code", currentCode);

        // apply updates the in-memory values at once and writes to disk asynchronously, so later
        // reads in this process already see them.
        editor.apply();
      }

    //======

    public Set<String> getCoachmarks()
      {
        // Copied because the set returned by getStringSet must not be modified; addCoachmark adds
        // to this copy.
        return new HashSet<String>(preferences.getStringSet("coachmarks", new HashSet<String>()));
      }


    /**
     * Returns true when no key's expiry is later than now, which includes having no keys at all.
     * For example, expiries of 1000 and 5000 at now = 3000 give false. The value saved by addEmKey
     * is compared directly with currentTimeMillis, so it must be an absolute time in milliseconds.
     */
    public boolean allEmKeysExpired()
      {
        Set<String> keys = getEmKeys();

        long now = System.currentTimeMillis();
        
        for (String key : keys)
          {
            if (getEmKeyExpiry(key) > now)
              return false;
          }
        
        return true;
      }


    private Set<String> getEmKeys()
      {
        return new HashSet<>(preferences.getStringSet("EM_KEYS", new HashSet<String>()));
      }


    public User getUser()
      {
        // Always builds a User and never returns null; after setUser(null), every field of the
        // result is null.
        String id = preferences.getString("user_id", null),
               email = preferences.getString("email", null);
        User user = new User();
        user.setId(id);
        user.setEmail(email);
        user.setName(preferences.getString("name", null));
        user.setProfileImage(preferences.getString("avatar", null));
        user.setProfileLocation(preferences.getString("location", null));
        user.setProfileTagline(preferences.getString("tag_line", null));
        return user;
      }


    private void putEncryptedString(SharedPreferences.Editor editor, String key, String value)
      {
        // An empty or null value is written as null, which removes the key, and an encryption
        // failure also writes null; in both cases getPassword then returns null.
        editor.putString(key, Utils.isEmpty(value) ? null : encrypt(value));
      }


    /**
     * Each single-key helper here opens and applies its own editor, so several calls in a row are
     * applied separately, not as one batch.
     */
    private void putString(String key, String value)
      {
        preferences.edit().putString(key, value).apply();
      }


    private void putStringSet2(String key, Set<String> value)
      {
        preferences.edit().putStringSet(key, value).apply();
      }


    private void putBoolean(String key, boolean value)
      {
        preferences.edit().putBoolean(key, value).apply();
      }


    private void putLong(String key, long value)
      {
        preferences.edit().putLong(key, value).apply();
      }


    private String getDecryptedString(String key)
      {
        String value = preferences.getString(key, null);

        // Null or empty stored values are returned as they are, without decrypting.
        if (!Utils.isEmpty(value))
          value = decrypt(value);

        return value;
      }

    //------

    private String encrypt(String input)
      {
        // The transformation string must match the one in decrypt. Any crypto or encoding
        // exception is logged and makes the method return null.
        byte[]    key = Base64.decode(decryptKey, Base64.DEFAULT);
        String result = null;

        try
          {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // For example, a 5-byte input pads to one 16-byte block, which Base64 encodes as 24
            // characters plus the trailing newline that Base64.DEFAULT adds.
            result = Base64.encodeToString(cipher.doFinal(input.getBytes("UTF-8")), Base64.DEFAULT);
          }
        catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e)
          {
            VictoriousHelper.logRequestError(e);
          }

        return result;
      }

    private String decrypt(String input)
      {
        byte[]    key = Base64.decode(decryptKey, Base64.DEFAULT);
        String result = null;

        try
          {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            // Reverses encrypt by turning the Base64 text into cipher bytes, decrypting them and
            // decoding the result as UTF-8; a wrong key or damaged text ends in an exception and
            // null.
            result = new String(cipher.doFinal(Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");
          }
        catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException e)
          {
            VictoriousHelper.logRequestError(e);
          }

        return result;
      }
    
    //====== 
    

    public void setAccountType(ShareTarget value)
      {
        SharedPreferences.Editor editor = preferences.edit();
        // Stored by enum name so that getAccountType can parse it back with valueOf.
        editor.putString("account_type", value.name());
        editor.apply();
      }


    public void setUser(User user)
      {
        SharedPreferences.Editor editor = preferences.edit();
        // A null user removes every profile key and deletes the saved avatar. A user with some
        // null fields removes just those keys, because putString with null acts as remove.
        if (user != null)
          {
            editor.putString("user_id", user.getId());
            editor.putString("name", user.getName());
            editor.putString("email", user.getEmail());
            editor.putString("avatar", user.getProfileImage());
            editor.putString("location", user.getProfileLocation());
            editor.putString("tag_line", user.getProfileTagline());
          }
        else
          {
            editor.remove("user_id");
            editor.remove("name");
            editor.remove("email");
            editor.remove("avatar");
            editor.remove("location");
            editor.remove("tag_line");
            
            AvatarUtils.deleteAvatar();
          }

        editor.apply();
      }


    public String getGcmRegistration()
      {
        return preferences.getString("gcm_registration", null);
      }


    public void clearGcmRegistration()
      {
        preferences.edit().remove("gcm_registration").apply();
      }


    public void setGcmRegistration(String registration)
      {
        putString("gcm_registration", registration);
      }


    public void setBackend(BackendEndpoint backend)
      {
        putString("backend", backend.name());
        // The field is updated along with the stored name so getBackend returns the new value
        // without a reload.
        this.backend = backend;
      }


    public void addEmKey(String key, long cooldown)
      {
        Set<String> emKeys = getEmKeys();
        emKeys.add(key);
        putStringSet2("EM_KEYS", emKeys);

        // Re-adding a key leaves a single entry in the set but overwrites its stored expiry.
        putLong("EM_CD_" + key, cooldown);
      }


    public long getEmKeyExpiry(String key)
      {
        // Unknown keys read as 0, so they always count as expired.
        return preferences.getLong("EM_CD_" + key, 0);
      }


    public void setPurchases(Set<String> purchases)
      {
        putStringSet2("purchases", purchases);
      }


    public void setPlayWelcome(boolean value)
      {
        putBoolean("play_welcome", value);
      }


    public boolean isNewInstall()
      {
        return newInstall;
      }


    public String getTwitterFriendsToken()
      {
        return preferences.getString("twitter_friends_token", null);
      }


    public String getFriendsSecretToken()
      {
        return preferences.getString("friends_secret_token", null);
      }


    public void setPassword(String password)
      {
        SharedPreferences.Editor editor = preferences.edit();

        // The encrypted value goes into this editor and is applied below.
        putEncryptedString(editor, "password", password);

        editor.apply();
      }


    //------

    public String getPassword()
      {
        // Returns null when nothing is stored or decryption fails.
        return getDecryptedString("password");
      }


    public void setNotifications(Set<String> values)
      {
        putStringSet2("notifications", values);
      }


    public void setDemoApp(boolean isDemoApp)
      {
        putBoolean("demo_app", isDemoApp);
      }


    public Set<String> getPurchases()
      {
        return new HashSet<String>(preferences.getStringSet("purchases", new HashSet<String>()));
      }


    public boolean shouldPlayWelcome()
      {
        // Defaults to true until setPlayWelcome(false) is called.
        return preferences.getBoolean("play_welcome", true);
      }


    public void setToken(String token)
      {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("token", token);

        editor.apply();
      }


    public void setCoachmarks(Set<String> coachmarks)
      {
        putStringSet2("coachmarks", coachmarks);
      }


    public void setAutoLogin(boolean value)
      {
        putBoolean("auto_login", value);
      }


    public boolean isVersionUpgraded()
      {
        return versionUpgraded;
      }


    public BackendEndpoint getBackend()
      {
        return this.backend;
      }


    public void setTwitterFriendsToken(String token)
      {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("twitter_friends_token", token);
        editor.apply();
      }


    public void setFriendsSecretToken(String token)
      {
        putString("friends_secret_token", token);
      }

    //------

    public boolean isDemoApp()
      {
        return preferences.getBoolean("demo_app", false);
      }


    public String getUuid()
      {
        return uuid;
      }

    //------


    public String getTwitterAnyToken()
      {
        // Prefers "twitter_token" and falls back to "twitter_friends_token" when it is null or
        // empty; getSecretAnyToken pairs the secret keys the same way.
        String token = preferences.getString("twitter_token", null);
        if (Utils.isEmpty(token))
          token = preferences.getString("twitter_friends_token", null);
        return token;
      }


    public String getSecretAnyToken()
      {
        String token = preferences.getString("secret_token", null);
        if (Utils.isEmpty(token))
          token = preferences.getString("friends_secret_token", null);
        return token;
      }


    //------

    public String getTwitterToken()
      {
        return preferences.getString("twitter_token", null);
      }


    public void setTwitterToken(String token)
      {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("twitter_token", token);
        editor.apply();
      }


    //------

    public String getSecretToken()
      {
        return preferences.getString("secret_token", null);
      }


    public void setSecretToken(String token)
      {
        putString("secret_token", token);
      }


    //------

    public String getTwitterUserId()
      {
        return preferences.getString("twitter_user_id", null);
      }


    public void setTwitterUserId(String userId)
      {
        putString("twitter_user_id", userId);
      }


    //------

    public String getEmail()
      {
        return preferences.getString("email", null);
      }


    //------

    public String getDeviceToken()
      {
        return preferences.getString("device_token", null);
      }


    public void setDeviceToken(String token)
      {
        putString("device_token", token);
      }


    //------

    public String getResetEmail()
      {
        return preferences.getString("reset_email", null);
      }


    public void setResetEmail(String email)
      {
        putString("reset_email", email);
      }


    //------

    public String getToken()
      {
        return preferences.getString("token", null);
      }


    public void addCoachmark(String coachmark)
      {
        // Works on a copy and writes the whole set back, so adding a coachmark that is already
        // there leaves the set unchanged but still rewrites it.
        Set<String> coachmarks = getCoachmarks();

        coachmarks.add(coachmark);

        setCoachmarks(coachmarks);
      }


    //------

    public ShareTarget getAccountType()
      {
        // A stored name that is not a ShareTarget constant makes valueOf throw
        // IllegalArgumentException.
        return ShareTarget.valueOf(preferences.getString("account_type", ShareTarget.DEFAULT.name()));
      }


    public boolean getAutoLogin()
      {
        return preferences.getBoolean("auto_login", true);
      }


    public boolean hasEmailLogin()
      {
        // Requires a non-empty email and a password that decrypts to non-empty text.
        return !Utils.isEmpty(getEmail()) && !Utils.isEmpty(getPassword());
      }


    public boolean hasTwitterLogin()
      {
        // All three keys must be non-empty; the friends fallback keys used by the AnyToken getters
        // are not checked here.
        return !Utils.isEmpty(getTwitterToken()) && !Utils.isEmpty(getSecretToken()) && !Utils.isEmpty(getTwitterUserId());
      }


    public Set<String> getNotifications()
      {
        return new HashSet<String>(preferences.getStringSet("notifications", new HashSet<String>()));
      }
  }
