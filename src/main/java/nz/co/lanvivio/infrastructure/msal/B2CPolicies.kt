/*
 * Three B2C policies; a constant's name can be passed as getAuthorityFromPolicyName's policyName.
 */
package nz.co.lanvivio.infrastructure.msal

enum class B2CPolicies {
    B2C_1A_SIGNUP_SIGNIN,
    B2C_1A_PROFILEEDIT,
    B2C_1A_PASSWORDRESET,
}
