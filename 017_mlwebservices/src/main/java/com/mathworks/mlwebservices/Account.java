/*
 * Keeps one user's account state: profile fields, a security token, the account's own activation
 * key and entitlements keyed by id, one of which may be selected by id. getActivationKey and
 * setActivationKey use the selected entitlement's key when the selected id resolves in the map,
 * and the account's own key otherwise. The permission checks look entitlements up by id and test
 * their permission strings.
 */
package com.mathworks.mlwebservices;

import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.MaskFormatter;

public class Account {
    private String fEmailAddress = "";
    private String fPassword;
    private String fLastName = "";
    private String fFirstName = "";

    private String fUserName = "";

    private String fSecurityToken;
    private String fSelectedEntitlementId = "";
    /**
     * Insertion-ordered, so getEntitlements lists entitlements in the order their ids were first
     * added; adding an id again replaces the value but keeps its position.
     */
    private Map<String,MWAEntitlement> fEntitlementMap = new LinkedHashMap<String,MWAEntitlement>();
    private String activationKey;

    /**
     * Sets only these four fields; password, token, user name and entitlements keep their values.
     */
    public void initialize(String emailAddress, String firstName, String lastName, String key) {
        fEmailAddress = emailAddress;
        fFirstName = firstName;
        fLastName = lastName;
        activationKey = key;
    }

    public boolean isLoggedIn() {
        return (fSecurityToken != null && !fSecurityToken.equals(""));
    }

    public String getFirstName() {
        return fFirstName;
    }

    public void setFirstName(String firstName) {
        fFirstName = firstName;
    }

    public String getLastName() {
        return fLastName;
    }

    public void setLastName(String lastName) {
        fLastName = lastName;
    }

    public String getPassword() {
        return fPassword;
    }

    public void setPassword(String password) {
        fPassword = password;
    }

    public MWAEntitlement getSelectedEntitlement() {
        return fEntitlementMap.get(fSelectedEntitlementId);
    }

    /**
     * Does not check the id against the map, so an unknown id simply selects nothing.
     */
    public void setSelectedEntitlement(String selectedId) {
        fSelectedEntitlementId = selectedId;
    }

    public void setSelectedEntitlement(MWAEntitlement selectedEntitlement) {
        addEntitlement(selectedEntitlement);
        fSelectedEntitlementId = selectedEntitlement.getId();
    }

    public void addEntitlement(MWAEntitlement entitlement) {
        String entitlementId = entitlement.getId();
        fEntitlementMap.put(entitlementId, entitlement);
    }

    public String getSecurityToken() {
        return fSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        fSecurityToken = securityToken;
    }

    public String getEmailAddress() {
        return fEmailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        fEmailAddress = emailAddress;
    }

    public List<MWAEntitlement> getEntitlements() {
        Collection<MWAEntitlement> values = fEntitlementMap.values();
        // A new list each call; the entitlement objects themselves are shared with the map.
        return new ArrayList<MWAEntitlement>(values);
    }

    public String getActivationKey() {
        MWAEntitlement selected = fEntitlementMap.get(fSelectedEntitlementId);
        String toReturn;
        // Key precedence: a non-null, non-empty key on the selected entitlement wins, otherwise
        // the account's own key; if that is null too, the result is an empty string.
        if (selected == null) {
            toReturn = activationKey;
        } else {
            String entitlementKey = selected.getActivationKey();
            toReturn = (entitlementKey == null || "".equalsIgnoreCase(entitlementKey))
                       ? activationKey
                       : entitlementKey;
        }

        String returnValue;
        if (toReturn == null) {
            returnValue = "";
        } else {
            // Each A in the mask accepts a letter or digit; a key that does not fit the mask
            // raises ParseException and is returned as it stands.
            String mask = getActivationKeyMask();
            try {
                MaskFormatter maskFormatter = new MaskFormatter(mask);
                Object result = maskFormatter.stringToValue(toReturn);
                returnValue = (String)result;
            } catch (ParseException ex) {
                returnValue = toReturn;
            }
        }
        return returnValue;
    }

    public void setActivationKey(String key) {
        MWAEntitlement selected = fEntitlementMap.get(fSelectedEntitlementId);
        // With a resolvable selection the account's own key stays unchanged and reappears after
        // clearEntitlements.
        if (selected == null) {
            activationKey = key;
        } else {
            selected.setActivationKey(key);
        }
    }

    public static String getActivationKeyMask() {
        return "AAAAA - AAAAA - AAAAA - AAAAA - AAAAA";
    }

    public String getUserName() {
        return fUserName;
    }

    public void setUserName(String userName) {
        fUserName = userName;
    }

    public boolean isAdmin(String entitlementId) {
        return (null == entitlementId) ? false : containsPermission(entitlementId, "ActivateForOthers");
    }

    public boolean a2ak(String entitlementId) {
        // True for an entitlement holding ActivationKeyAvailable, and also for any that passes
        // isAdmin; a null or unknown id gives false.
        return (null == entitlementId) ? false : containsPermission(entitlementId, "ActivationKeyAvailable") || isAdmin(entitlementId);
    }

    private boolean containsPermission(String entitlementId, String permission) {
        boolean isAdmin = false;

        if (null != entitlementId) {
            MWAEntitlement mwaEntitlement = fEntitlementMap.get(entitlementId);
            String[] perms = (mwaEntitlement == null) ? null : mwaEntitlement.getPermissions();

            if (perms != null) {
                List<String> permList = new ArrayList<String>();
                for (String s : perms) {
                    permList.add(s);
                }
                // Matching is exact and case-sensitive; an unknown id or a null permission array
                // leaves the result false.
                isAdmin = permList.contains(permission);
            }
        }

        return isAdmin;
    }

    public void clearEntitlements() {
        // Replaces the map and resets the selection, so getSelectedEntitlement returns null
        // afterwards.
        fEntitlementMap = new LinkedHashMap<String, MWAEntitlement>();
        fSelectedEntitlementId = "";
    }

    public String getActivationKeyByEntitlementId(String entitlementId) {
        // The id must be present in the map, since the lookup result is dereferenced without a
        // check.
        return fEntitlementMap.get(entitlementId).getActivationKey();
    }
}
