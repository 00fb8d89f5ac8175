/*
 * Static wrappers around VLinkManager, each passing App.getActivity() as the context.
 * accessVLinkAPI first loads the stored start data to get the SNS id. deleteVLinkData removes both
 * the stored API result and the accd value.
 */
package com.renralia.joshige.anidol.adv;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.util.JsgCommonHelper;
import com.renralia.joshige.anidol.util.Preference;
import com.renralia.vlink.sdk.VLinkManager;

/**
 * VLinkHelper.
 *
 */
public class VLinkHelper {
    /**
     * AccessVLinkAPI
     */

    public static void accessVLinkAPI() {
        JsgCommonHelper mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
        Preference.loadAppStartData(mJoshigeCommonIf);
        String sns_id = mJoshigeCommonIf.getAppSnsId();
        // Without an SNS id the API is not called at all.
        if (sns_id.length() > 0) {
            VLinkManager.accessVLinkAPI(App.getActivity(), App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id), sns_id);
        }
    }


    public static String getUniqueID(){
        return VLinkManager.getUniqueID(App.getActivity());
    }

    public static String getVLinkAccd(){
        return VLinkManager.getVLinkAccd(App.getActivity());
    }

    public static void deleteVLinkData(){
        VLinkManager.deleteAccessVLinkAPIResult(App.getActivity());
        VLinkManager.deleteVLinkAccd(App.getActivity());
    }
}
