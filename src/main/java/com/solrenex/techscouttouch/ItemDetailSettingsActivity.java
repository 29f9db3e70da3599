package com.solrenex.techscouttouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.solrenex.techscouttouch.model.GearItemModel;

/**
 * Edits an existing custom gear item or creates a new one, and saves it locally. When a cloud
 * account is set it also uploads the item and waits for onCompleted.
 */
public class ItemDetailSettingsActivity extends Activity implements OnCompleteDelegate {

    private GearItemModel mGearNode;
    private int pk;
    private ProgressDialog mCloudDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_gear);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The fields are reloaded from the "pk" extra on every resume. A positive pk edits that
        // record. Anything else, including the default of -1, creates a new item.
        pk = getIntent().getIntExtra("pk", -1);
        if (pk > 0) {
            mGearNode = ((TechScoutApplication) getApplication()).mDbHelper.getGearItemByPrimaryKey(pk);

            ((EditText) findViewById(R.id.edit_item_name)).setText(mGearNode.title);

            ((EditText) findViewById(R.id.edit_item_description)).setText(mGearNode.subtitle);

            ((EditText) findViewById(R.id.edit_item_note)).setText(mGearNode.notes);

            ((EditText) findViewById(R.id.edit_item_specifications)).setText(mGearNode.specs);

            ((ToggleButton) findViewById(R.id.edit_item_is_accessory)).setChecked(mGearNode.isAccessory);
        } else {
            // Just empty fields
            ((EditText) findViewById(R.id.edit_item_name)).setText(null);

            ((EditText) findViewById(R.id.edit_item_description)).setText(null);

            ((EditText) findViewById(R.id.edit_item_note)).setText(null);

            ((EditText) findViewById(R.id.edit_item_specifications)).setText(null);
        }

        // Now construct the listener for the done button
        findViewById(R.id.done_button)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Here, retrieve the entered values and assign to the gear item

                        String itemName = ((EditText) findViewById(R.id.edit_item_name)).getText()
                                .toString();

                        String description = ((EditText) findViewById(R.id.edit_item_description)).getText()
                                .toString();

                        String note = ((EditText) findViewById(R.id.edit_item_note)).getText()
                                .toString();

                        String specs = ((EditText) findViewById(R.id.edit_item_specifications)).getText()
                                .toString();

                        boolean isAccessory = ((ToggleButton) findViewById(R.id.edit_item_is_accessory)).isChecked();

                        // A new item gets its model on the first Done press; after that pk holds
                        // its row, so another press updates it.
                        if (pk <= 0) {
                            // Create a new record if not already done
                            mGearNode = new GearItemModel();
                        }

                        mGearNode.title = itemName;
                        mGearNode.subtitle = description;
                        mGearNode.notes = note;
                        mGearNode.specs = specs;
                        mGearNode.isAccessory = isAccessory;

                        // Save to the database record
                        if (pk > 0) {
                            // Update the existing record
                            ((TechScoutApplication) getApplication()).mDbHelper.insertUpdateGearItem(mGearNode);
                        } else {
                            // The new item is placed right after the given sort order: "sort" 4
                            // gives 5. Without the extra the default of -1 gives 0.
                            int newSort = getIntent().getIntExtra("sort", -1);

                            mGearNode.sort_order = newSort + 1;
                            // The "parentpk" extra is stored as the parent's cloud key.
                            mGearNode.parentCloudKey = getIntent().getStringExtra("parentpk");
                            mGearNode.isEnabled = true;
                            long rowID = ((TechScoutApplication) getApplication()).mDbHelper.insertUpdateGearItem(mGearNode);

                            // The row id is narrowed to int to match pk.
                            pk = mGearNode.pk = (int) rowID;
                        }

                        // Now, upload to the cloud only if we have an account associated to us
                        String cloudAccount = getApplication()
                                .getSharedPreferences(PreferenceConstants.class.getSimpleName(),
                                        Context.MODE_PRIVATE)
                                .getString(PreferenceConstants.CLOUD_ACCOUNT, null);
                        // Only uploads when the "cloudAccount" preference holds a value. Otherwise
                        // the local save is all that happens.
                        if (cloudAccount != null) {

                            // Go through the sync process
                            mCloudDialog = new ProgressDialog(ItemDetailSettingsActivity.this);
                            // Not cancelable, so the screen stays blocked until onCompleted
                            // dismisses the dialog.
                            mCloudDialog.setCancelable(false);
                            mCloudDialog.setIndeterminate(true);

                            mCloudDialog.setTitle("Saving Custom Item");
                            mCloudDialog.setMessage("Please wait while the cloud item is being saved...");
                            mCloudDialog.show();
                            // A shared item the user does not own yet is uploaded as a new custom
                            // item. Its key moves to customReplaceKey and cloudKey is cleared, so
                            // the shared item in the cloud is not overwritten.
                            if (mGearNode.cloudKey != null && mGearNode.customReplaceKey == null && !mGearNode.isCustomOwner) {
                                // Assign this item to be a replacement for the object cloud ID on the database
                                // This is to avoid overwriting common items
                                mGearNode.customReplaceKey = mGearNode.cloudKey;
                                mGearNode.cloudKey = null;
                            } else if (mGearNode.customReplaceKey != null) {
                                // Swap with the replace key for this item
                                // This means we are updating the item in the cloud
                                String tempCloudKey = mGearNode.cloudKey;
                                // The two keys trade places before the upload. With cloudKey A and
                                // customReplaceKey B, the upload goes out with cloudKey B and
                                // customReplaceKey A.
                                mGearNode.cloudKey = mGearNode.customReplaceKey;
                                mGearNode.customReplaceKey = tempCloudKey;
                            }
                            // Once this is set, a later save of the same item no longer takes the
                            // first branch above.
                            mGearNode.isCustomOwner = true;

                            CloudUtilities.saveCustomGearItem(ItemDetailSettingsActivity.this, mGearNode, ItemDetailSettingsActivity.this);
                        } else {
                            // Otherwise, return to the prior screen
                            ItemDetailSettingsActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * On failure the dialog closes but the screen stays open, so the entered values are kept for
     * another try, and the item is taken back as stored, since the upload rearranged its keys.
     */
    @Override
    public void onCompleted(boolean success) {
        // Close off the dialog
        if (mCloudDialog != null) {
            mCloudDialog.dismiss();
        }

        // Return from the detail settings page
        if (success) {
            finish();
        } else {
            mGearNode = ((TechScoutApplication) getApplication()).mDbHelper.getGearItemByPrimaryKey(pk);
        }
    }
}
