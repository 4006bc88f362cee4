// The stand-in donor accounts, shared by the sign-in stand-in (com.microsoft.identity.client) and the
// donor-API stand-in: the token the first hands out for an account is the one the second takes for it.
// EMAIL is the account signed in unless another is asked for; donor-data.json holds the others.
package apistub;

public final class StandInAccount {

    public static final String EMAIL = "donor@example.org";
    public static final String ACCESS_TOKEN = accessToken(EMAIL);

    private StandInAccount() {
    }

    /** The bearer token of the account with this email. */
    public static String accessToken(String email) {
        return "stand-in-token:" + email;
    }
}
