/*
 * Keeps login credentials backed by SharedPreferences. The constructor loads username and password
 * from the "loginEmail" and "loginPassword" keys, defaulting to empty strings, and each setter
 * updates the field and writes the new value back. clientId lives only in memory: it starts at 0
 * for every new User and is never stored.
 */
package rs.belrevia.mobtrack24.entity;

import android.content.SharedPreferences;

public class User {

    private SharedPreferences sharedPreferences;

    private String username;
    private String password;
    private int clientId;

    public User(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        this.username = sharedPreferences.getString("loginEmail", "");
        this.password = sharedPreferences.getString("loginPassword", "");
    }

    public int getClientId() {
        return clientId;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasLoginCredentials() {
        // Both values must be non-empty; a missing key reads as an empty string, so a fresh
        // install reports false.
        return !getUsername().isEmpty() && !getPassword().isEmpty();
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setPassword(String password) {
        this.password = password;
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        sharedPreferences.edit().putString("loginPassword", password).apply();
    }

    public void setUsername(String username) {
        this.username = username;
        sharedPreferences.edit().putString("loginEmail", username).apply();
    }
}
