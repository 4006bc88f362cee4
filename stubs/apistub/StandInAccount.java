// The one stand-in donor account, shared by the sign-in stand-in (com.microsoft.identity.client)
// and the donor-API stand-in: the token the first hands out is the one the second accepts.
package apistub;

public final class StandInAccount {

    public static final String EMAIL = "donor@example.org";
    public static final String ACCESS_TOKEN = "stand-in-token-donor-1";
    public static final String DONOR_ID = "100001";

    private StandInAccount() {
    }
}
