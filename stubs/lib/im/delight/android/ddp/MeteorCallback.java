// Stand-in for Android-DDP's MeteorCallback: connection and collection events from the app's own
// DDP client (Misc.Meteor).
package im.delight.android.ddp;

public interface MeteorCallback {

    void onConnect(boolean signedIn);

    void onDisconnect();

    void onException(Exception e);

    void onDataAdded(String collectionName, String documentID, String newValuesJson);

    void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson);

    void onDataRemoved(String collectionName, String documentID);
}
