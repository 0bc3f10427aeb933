/*
 * Starts VirtualStore operations from static entry points that take string arguments, using
 * UnityPlayer's current activity. Product packages arrive as object ids resolved through
 * ObjectManager, and id lists arrive as JSON array text decoded by toStringArr. restore and
 * checkSubscriptions are posted to the UI thread, while the other calls run on the caller's
 * thread.
 */
package galnofen.unity.androidbridge.virtualstore;

import com.unity3d.player.UnityPlayer;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;

public class VirtualStoreBridge {

    public static void purchaseWithPackageId(String packageId) {
        VirtualStore.purchase(packageId, UnityPlayer.currentActivity);
    }

    /**
     * The id is resolved through ObjectManager and the result is cast. Any exception, including a
     * failed cast, is printed and no purchase is started.
     */
    public static void purchaseWithProductPackage(String productPackageObjectId) {
        try {
            ProductPackage productPackage = (ProductPackage)ObjectManager.getInstance().getObject(productPackageObjectId);
            VirtualStore.purchase(productPackage, UnityPlayer.currentActivity);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void restore() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VirtualStore.restore();
            }
        });
    }

    public static void queryProductPackages(String msg) {
        String[] ids = toStringArr(msg);
        VirtualStore.queryProductPackages(ids);
    }

    public static void queryProducts(String msg) {
        String[] ids = toStringArr(msg);
        VirtualStore.queryProducts(ids);
    }

    public static void checkSubscriptions() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VirtualStore.checkSubscriptions();
            }
        });

    }

    /**
     * Parses JSON array text into strings; for example, ["gold","gems"] gives {"gold", "gems"}.
     * Malformed text is printed and yields an empty array, so the query then runs with zero ids.
     */
    private static String[] toStringArr(String msg) {
        try {
            JSONArray jsonArray = new JSONArray(msg);
            String[] ids = new String[jsonArray.length()];
            for(int i = 0; i<jsonArray.length(); i++) {
                ids[i] = jsonArray.getString(i);
            }
            return ids;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * This class has the same simple name as the library's AppStoreInfo, so the library type is
     * written out in full below.
     */
    public static class AppStoreInfo {

        /**
         * Returns null when the id maps to nothing or to an object of another type.
         */
        public static String getPriceWithCurrency(String objectId) {
            Object obj = ObjectManager.getInstance().getObject(objectId);
            if(obj != null && obj instanceof galnofen.android.virtualstore.AppStoreInfo) {
                galnofen.android.virtualstore.AppStoreInfo appStoreInfo = (galnofen.android.virtualstore.AppStoreInfo)obj;
                return appStoreInfo.getPriceWithCurrency();
            }
            return null;
        }
    }
}
