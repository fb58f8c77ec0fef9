package nic.mactionsoft_live.entities;

/** A user of an earlier online login, kept for the offline login. */
public class UserEntity {
    private final String userName;
    private final String password;
    private final String userId;

    public UserEntity(String userName, String password, String userId) {
        this.userName = userName;
        this.password = password;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }
}
