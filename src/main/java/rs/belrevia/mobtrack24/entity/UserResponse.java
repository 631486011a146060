/*
 * Gson target for a response whose "User" object carries "ClientID", read as user.clientId.
 */
package rs.belrevia.mobtrack24.entity;

import com.google.gson.annotations.SerializedName;

public class UserResponse {

    @SerializedName("User")
    public UserResponseClient user;

    public class UserResponseClient {

        @SerializedName("ClientID")
        public int clientId;
    }
}
