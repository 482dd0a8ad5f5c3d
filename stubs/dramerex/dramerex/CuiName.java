// Stand-in for the ad SDK type CuiName.
package dramerex;

public enum CuiName {
    CUI_NAME_ADREQUEST_MEDIATION_ADAPTER
}
