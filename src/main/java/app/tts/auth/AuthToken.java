/*
 * Holds a token string and an expiresAt long. Both can be changed after construction, and nothing
 * here checks expiry or fixes the time unit.
 */
package app.tts.auth;

public class AuthToken {

    public String value;
    public long expiresAt;

    public AuthToken(String value, long expiresAt) {

        this.value = value;
        this.expiresAt = expiresAt;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {

        return this.value;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

}
