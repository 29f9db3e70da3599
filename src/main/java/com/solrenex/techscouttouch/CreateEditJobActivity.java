/*
 * Builds the form that creates a new job or edits a stored one, and saves the result locally and,
 * optionally, to the cloud service. onCreate loads the job named by the "pk" extra and fills the
 * widgets, decoding the location, crew and tags JSON into fields and lists. Pickers and dialogs
 * then change the shared state: the email list, crew list, tag list, selected place and cover
 * photo. validateAndSave reads every widget back into the job model, compares it with a snapshot
 * taken first, and runs a background task that writes the database and may call the cloud API and
 * upload gear counts. A bound billing service sets the global subscription flag that onResume
 * reads to decide how the cloud toggle behaves.
 */
package com.solrenex.techscouttouch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.MediaStore;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.chip.Chip;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.exifinterface.media.ExifInterface;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;
import com.solrenex.techscouttouch.util.DBImageUtil;
import com.solrenex.techscouttouch.util.PathUtil;
import com.nex3z.flowlayout.FlowLayout;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openapitools.client.api.DefaultApi;
import org.openapitools.client.model.CloudCreateUpdateJobRequestV3;
import org.openapitools.client.model.CloudCreateUpdateJobResponse;
import org.openapitools.client.model.CloudGearCountRequest;
import org.openapitools.client.model.CloudGearCountResponse;

/**
 * Implements OnMapReadyCallback so setMapLocation can hand this activity to getMapAsync;
 * onMapReady then draws the marker for mSelectedLocation.
 */
public class CreateEditJobActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "CreateEditJobActivity";
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult, where
     * each code resumes the action that needed the permission.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 124;
    private static final int PERMISSIONS_REQUEST_STORAGE = 123;
    /**
     * Shares the value 0 with CONTACT_PICKER_RESULT, but the two arrive through different
     * callbacks, so they never meet in one switch.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    @SuppressLint("SimpleDateFormat")
    static final SimpleDateFormat sdf = new SimpleDateFormat("E, MM/dd/yyyy");
    /**
     * Request codes for startActivityForResult, dispatched by the switch in onActivityResult.
     */
    private static final int CONTACT_PICKER_RESULT = 0;
    private static final int PLACE_PICKER_RESULT = 1;
    private static final int PICK_IMAGE_RESULT = 2;
    private static final int TAKE_PHOTO_RESULT = 3;
    /**
     * Cleared after the first onStart, so the name field is focused and the keyboard raised only
     * once per activity instance, not on every return to the screen.
     */
    private boolean firstStart = true;
    /**
     * Selects update instead of insert in the save task. It is set when the intent carries a
     * positive pk, and it is also set after a failed cloud save so that a retry updates the job
     * already written locally.
     */
    private boolean isEditExistingJobInfo = false;

    private GeoDataClient mGeoDataClient;
    private PlaceDetectionClient mPlaceDetectionClient;
    /**
     * Viewport of the chosen place. It seeds the PlacePicker's initial bounds and is stored as the
     * last four numbers of the location JSON array.
     */
    private LatLngBounds mLocationBounds;
    /**
     * Null means the job has no location. That hides the map and leaves the stored location field
     * alone on save.
     */
    private LatLng mSelectedLocation;
    private String mLocationName;
    /**
     * The stored job in edit mode. validateAndSave writes the form into this same object, so it
     * holds unsaved edits once a save has started.
     */
    private JobInfoModel mExistingJob;
    /**
     * Null until onResume first fills it from authorizedEmails. The other places that add emails
     * create it if it is still missing.
     */
    private List<String> mJobEmails;
    /**
     * Rebuilt from mJobEmails on every refreshEmailContacts call, one holder per row.
     */
    private List<EmailViewHolder> mJobEmailViewHolders = new ArrayList<>();
    private ToggleButton mCloudToggle;
    private LinearLayout mContactListView;
    /**
     * Read from preferences in onResume. A non-null account name plus a checked toggle is what
     * makes the save task call the cloud API, and mDevId is sent as the request's self
     * registration id.
     */
    private String mAccountName, mDevId;
    /**
     * The bitmap on screen: either the stored photo decoded as is, or a 512×512 thumbnail of a
     * newly picked or captured image.
     */
    private Bitmap mCoverPhoto;
    /**
     * True only for a newly picked or captured photo, so saving a job whose photo was only loaded
     * does not re-encode it into coverPhoto.
     */
    private boolean didCoverPhotoChange;
    /**
     * Path of the file handed to the camera app, read back when TAKE_PHOTO_RESULT arrives.
     */
    private String mCurrentPhotoPath;
    private LinearLayout mCrewMemberListView;
    /**
     * Billing binder set and cleared by mServiceConn; it is null until the connection callback has
     * run.
     */
    IInAppBillingService mService;

    /**
     * Wires the toolbar, the listeners and the map, then fills the form from the stored job when
     * the intent carries a positive pk. The additional-number spinner and the Places clients are
     * set up last, in both modes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_new_job);

        // Binding is asynchronous: the subscription check happens later in
        // mServiceConn.onServiceConnected, which sets the flag that onResume reads.
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.create_edit_job_title);
        // The toggle is inflated without a parent and attached to the toolbar, centered, with its
        // own layout params.
        mCloudToggle = (ToggleButton) getLayoutInflater().inflate(R.layout.cloud_toggle, null);
        toolbar.addView(mCloudToggle, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        // The default of -1 marks create mode; only a positive pk switches to edit mode.
        final Integer pk = getIntent().getIntExtra("pk", -1);
        if (pk > 0) {
            isEditExistingJobInfo = true;
            // Reads the job synchronously from the application's database helper on the main
            // thread.
            mExistingJob = ((TechScoutApplication) getApplication()).mDbHelper.getJobInfo(pk);
            toolbar.setSubtitle("Edit existing job");
        } else {
            toolbar.setSubtitle("Create new job");
        }

        // Gaining focus, for example from keyboard or Next navigation, opens the spinner's choice
        // dialog. Clearing focus first lets the next focus arrival trigger it again.
        final CustomSpinner deliverySpinner = (CustomSpinner) findViewById(R.id.deliverySpinner);
        // set up text focus change for "Job Status" Pickup Delivery spinner
        deliverySpinner.setFocusable(true);
        deliverySpinner.setFocusableInTouchMode(true);
        deliverySpinner.setPromptId(R.string.order_for_pickup_delivery);
        deliverySpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // display the spinner dialog
                if (hasFocus) {
                    deliverySpinner.clearFocus();
                    deliverySpinner.performClick();
                }
            }
        });

        SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName()
                , Context.MODE_PRIVATE);
        // Index 1 is delivery and 0 pickup, the same mapping validateAndSave uses for isDelivery.
        // In edit mode the stored job's value overrides this default a few steps later.
        boolean deliverDefault = prefs.getBoolean(PreferenceConstants.DEFAULT_DELIVERY_TOGGLE, false);
        if (deliverDefault) {
            deliverySpinner.setSelection(1);
        }

        // Focusing the notes field first scrolls the form 500 pixels down, then raises the
        // keyboard 250 ms later so it opens after the scroll.
        findViewById(R.id.pickupNotes).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            // vertically scroll down main view
                            View scroll = findViewById(R.id.scrollView);
                            scroll.scrollBy(0, 500);

                        }
                    });
                    // then show keyboard
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyboard();
                        }
                    }, 250);


                }
            }
        });

        final DateTextView lastUseDateView = (DateTextView) findViewById(R.id.dateOrderSent);
        lastUseDateView.doneButton = true;

        // On API 23 and up the contacts permission is checked at run time. When it is missing, the
        // picker launches from onRequestPermissionsResult once access is granted.
        findViewById(R.id.email_contact_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (CreateEditJobActivity.this.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        CreateEditJobActivity.this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}
                                , PERMISSIONS_REQUEST_READ_CONTACTS);
                    } else {
                        CreateEditJobActivity.this.doLaunchContactPicker();
                    }
                } else {
                    CreateEditJobActivity.this.doLaunchContactPicker();
                }
            }
        });

        findViewById(R.id.email_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateEditJobActivity.this.doEmailDialog();
            }
        });

        // Looked up once here to hide the map when there is no location; setMapLocation looks it
        // up again on its own.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mContactListView = (LinearLayout) findViewById(R.id.email_contact_list);
        mCrewMemberListView = (LinearLayout) findViewById(R.id.crew_member_list);
        mTagsContainer = (FlowLayout) findViewById(R.id.tagsContainer);

        // Copies each non-null stored field into its widget; null fields leave the widget as the
        // layout defines it.
        if (isEditExistingJobInfo) {

            if (mExistingJob.title != null)
                ((EditText) findViewById(R.id.job_name_field)).setText(mExistingJob.title);

            if (mExistingJob.orderName != null)
                ((EditText) findViewById(R.id.set_order_field)).setText(mExistingJob.orderName);

            if (mExistingJob.production != null)
                ((EditText) findViewById(R.id.production_field)).setText(mExistingJob.production);

            if (mExistingJob.startDate != null)
                ((DateTextView) findViewById(R.id.startDate)).setText(sdf.format(mExistingJob.startDate));

            if (mExistingJob.endDate != null)
                ((DateTextView) findViewById(R.id.endDate)).setText(sdf.format(mExistingJob.endDate));

            if (mExistingJob.deliverDate != null)
                ((DateTextView) findViewById(R.id.pickupDate)).setText(sdf.format(mExistingJob.deliverDate));

            ((Spinner) findViewById(R.id.deliverySpinner)).setSelection(mExistingJob.isDelivery ? 1 : 0, true);

            if (mExistingJob.deliverNote != null)
                ((EditText) findViewById(R.id.pickupNotes)).setText(mExistingJob.deliverNote);

            if (mExistingJob.completeDate != null)
                ((DateTextView) findViewById(R.id.dateOrderSent)).setText(sdf.format(mExistingJob.completeDate));

            // On a fresh create mJobEmails is still null here, so the email rows are built in
            // onResume from authorizedEmails instead.
            if (mJobEmails != null)
                refreshEmailContacts();

            if (mExistingJob.purchaseNum != null)
                ((EditText) findViewById(R.id.purchase_order)).setText(mExistingJob.purchaseNum);

            if (mExistingJob.additionalNum != null)
                ((EditText) findViewById(R.id.additional_num)).setText(mExistingJob.additionalNum);

            // The stored location is a JSON array: latitude, longitude, place name, then
            // south-west latitude and longitude and north-east latitude and longitude. For a
            // three-element array, index 3 throws, so the coordinates and name are used and
            // mLocationBounds stays null.
            if (mExistingJob.location != null) {
                // values read before a parse failure are kept
                Double latitude = null, longitude = null, bounds_swLatitude = null,
                        bounds_swLongitude = null, bounds_neLatitude = null, bounds_neLongitude = null;
                String locationString = null;
                try {
                    JSONArray array = new JSONArray(mExistingJob.location);
                    latitude = array.getDouble(0);
                    longitude = array.getDouble(1);
                    locationString = array.getString(2);
                    bounds_swLatitude = array.getDouble(3);
                    bounds_swLongitude = array.getDouble(4);
                    bounds_neLatitude = array.getDouble(5);
                    bounds_neLongitude = array.getDouble(6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Needs both coordinates; setMapLocation then shows the map and requests it
                // asynchronously.
                if (latitude != null && longitude != null) {
                    mSelectedLocation = new LatLng(latitude, longitude);
                    setMapLocation();
                }

                // Bounds are built only when all four corner values were read.
                if (bounds_swLatitude != null && bounds_swLongitude != null
                        && bounds_neLatitude != null && bounds_neLongitude != null) {
                    mLocationBounds = new LatLngBounds(new LatLng(bounds_swLatitude, bounds_swLongitude),
                            new LatLng(bounds_neLatitude, bounds_neLongitude));
                }
                if (locationString != null) {
                    mLocationName = locationString;
                    ((TextView) findViewById(R.id.locationString)).setText(mLocationName);
                }
            } else {
                // No stored location, so the map stays hidden until a place is picked.
                if (mapFragment != null) {
                    if (mapFragment.getView() != null) {
                        mapFragment.getView().setVisibility(View.GONE);
                    }
                }
            }

            // Crew is a JSON array of objects with "name" and an integer "position" that indexes
            // the crew_options string array. If an entry fails to parse, the entries already added
            // stay in mExistingCrew but the list is not drawn.
            if (mExistingJob.crew != null && !mExistingJob.crew.isEmpty()) {
                try {
                    JSONArray array = new JSONArray(mExistingJob.crew);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        mExistingCrew.add(new CrewObject(jsonObject.getString("name"), jsonObject.getInt("position")));
                    }
                    crewMembersUpdated();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Tags are objects with "text" and color_r, color_g and color_b as 0–255 integers, the
            // same keys validateAndSave writes.
            if (mExistingJob.tags != null && !mExistingJob.tags.isEmpty()) {
                try {
                    JSONArray array = new JSONArray(mExistingJob.tags);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        mExistingTags.add(new TagObject(jsonObject.getString("text")
                                , jsonObject.getInt("color_r"), jsonObject.getInt("color_g"), jsonObject.getInt("color_b")));
                    }
                    refreshTags();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Passing false shows the stored image without making a thumbnail and keeps
            // didCoverPhotoChange false.
            if (mExistingJob.coverPhoto != null) {
                setCoverPhoto(DBImageUtil.getImage(mExistingJob.coverPhoto), false);
            }

        } else {
            if (mapFragment != null) {
                if (mapFragment.getView() != null) {
                    mapFragment.getView().setVisibility(View.GONE);
                }
            }
        }

        // set up the additional number type spinner
        Spinner spinner = findViewById(R.id.additionalNumSpinner);
        // The selected index is saved as additionalNumType, so it must stay aligned with the order
        // of additional_num_options.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.additional_num_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (mExistingJob != null)
            spinner.setSelection(mExistingJob.additionalNumType);

        // Construct a GeoDataClient.
        mGeoDataClient = Places.getGeoDataClient(this);

        // Construct a PlaceDetectionClient.
        mPlaceDetectionClient = Places.getPlaceDetectionClient(this);

    }

    /**
     * Resumes the action that asked for a permission. Each request names a single permission, so
     * grantResults[0] is that permission's outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLaunchContactPicker();
                } else {
                    Toast.makeText(this, "Requires read contact permission", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Repeats the launch done in onSelectPhotoButtonClicked once storage access is
            // granted.
            case PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_RESULT);
                } else {
                    Toast.makeText(this, "Requires external storage permission to select an image", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Repeats the camera launch in onTakePhotoClicked. The photo is written to a new file
            // whose path createImageFile stores in mCurrentPhotoPath.
            case PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // getUriForFile needs a FileProvider registered under the package name
                            // plus ".fileprovider" that covers the app's external Pictures
                            // directory.
                            Uri photoURI = FileProvider.getUriForFile(this,
                                    getPackageName() + ".fileprovider",
                                    photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, TAKE_PHOTO_RESULT);
                        }
                    }
                } else {
                    Toast.makeText(this, "Requires camera permission to capture an image", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * When this screen is the only one in its task, back opens the job's detail screen with its pk
     * and cloud key instead of leaving the app. For a new job at the task root the press does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (mExistingJob != null) {
                Intent intent = new Intent(this, JobInfoActivity.class);
                intent.putExtra("jobinfopk", mExistingJob.pk);
                intent.putExtra("jobcloudkey", mExistingJob.cloudKey);
                startActivity(intent);
                finish();
            }

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates an empty .jpg in the app's external Pictures directory. createTempFile adds its own
     * digits after the timestamp prefix, so two captures in the same second still get distinct
     * names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // remember the path for the camera result
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_edit_job_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The save action runs validation and saving; every item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_save_job) {
            validateAndSave();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the cloud toggle from the subscription flag and stored account each time the screen
     * resumes, and loads the email list the first time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName()
                , Context.MODE_PRIVATE);

        // Without a subscription the toggle is forced off and a click opens the payment screen
        // instead, after hiding the keyboard.
        if (!CloudUtilities.getInstance().isSubscribed()) {
            if (mCloudToggle.isChecked()) {
                mCloudToggle.setChecked(false);
            }
            mCloudToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), /* flags */ 0);
                    startActivity(new Intent(CreateEditJobActivity.this, PaymentPopup.class));
                }
            });
        }

        // Account and device id apply only once a cloud account is stored in preferences.
        if (prefs.contains(PreferenceConstants.CLOUD_ACCOUNT)) {
            // A job that already has a cloud key stays a cloud job: the toggle is locked on.
            if (mExistingJob != null && mExistingJob.cloudKey != null) {
                mCloudToggle.setChecked(true);
                mCloudToggle.setEnabled(false);
            }
            mAccountName = prefs.getString(PreferenceConstants.CLOUD_ACCOUNT, null);
            mDevId = prefs.getString(PreferenceConstants.CLOUD_FIREBASE_MESSAGE_TOKEN, null);

            // This runs after the subscription check, so a stored account and token turn the
            // toggle back on even when the branch above has just unchecked it.
            if (mAccountName != null && mDevId != null)
                mCloudToggle.setChecked(true);
        }
        // Only the first resume loads emails from the job. Later resumes keep the in-memory list
        // with any unsaved additions and removals. A stored value with two comma-separated entries
        // becomes two rows.
        if (mJobEmails == null) {
            mJobEmails = new ArrayList<>();
            if (mExistingJob != null && mExistingJob.authorizedEmails != null
                    && mExistingJob.authorizedEmails.length() > 0) {
                mJobEmails.addAll(Arrays.asList(TextUtils.split(mExistingJob.authorizedEmails, ",")));
                refreshEmailContacts();
            }
        }
    }

    /**
     * Reads every widget into the job model, validates it, and for an edit compares it against a
     * snapshot to skip saves that change nothing. A background task then saves the job, with a
     * local write and an optional cloud upload, and onPostExecute decides whether to finish, open
     * the detail screen or report a cloud failure.
     */
    protected void validateAndSave() {
        // When editing, jobInfo and mExistingJob are the same object, so the snapshot below must
        // be copied before any form field is written into it.
        final JobInfoModel jobInfo = isEditExistingJobInfo ? mExistingJob : new JobInfoModel();
        JobInfoModel existing = null;

        if (mExistingJob != null) {
            // The snapshot passes booleans as 1 or 0 and dates as epoch milliseconds, with 0
            // standing for a missing date.
            existing = new JobInfoModel(mExistingJob.pk, mExistingJob.isComplete ? 1 : 0
                    , mExistingJob.isDelivery ? 1 : 0
                    , mExistingJob.deliverDate != null ? mExistingJob.deliverDate.getTime() : 0
                    , mExistingJob.endDate != null ? mExistingJob.endDate.getTime() : 0
                    , mExistingJob.sortDate != null ? mExistingJob.sortDate.getTime() : 0
                    , mExistingJob.completeDate != null ? mExistingJob.completeDate.getTime() : 0
                    , mExistingJob.startDate != null ? mExistingJob.startDate.getTime() : 0
                    , mExistingJob.title, mExistingJob.production, mExistingJob.deliverNote
                    , mExistingJob.orderName, mExistingJob.cloudKey, mExistingJob.authorizedEmails
                    , mExistingJob.ownerEmail
                    , mExistingJob.isArchived ? 1 : 0
                    , mExistingJob.purchaseNum
                    , mExistingJob.additionalNum, mExistingJob.additionalNumType, mExistingJob.tags, mExistingJob.crew
                    , mExistingJob.location, mExistingJob.coverPhoto);
        }

        EditText jobName = (EditText) findViewById(R.id.job_name_field);
        jobInfo.title = jobName.getText().toString();
        jobInfo.orderName = ((EditText) findViewById(R.id.set_order_field)).getText().toString();
        jobInfo.production = ((EditText) findViewById(R.id.production_field)).getText().toString();
        String startDate = ((DateTextView) findViewById(R.id.startDate)).getText().toString();
        // sdf.parse throws on empty or unparsable text, such as a field emptied with Clear, which
        // leaves the job with no date there.
        try {
            jobInfo.startDate = sdf.parse(startDate);
        } catch (ParseException e) {
            jobInfo.startDate = null;
        }
        String endDate = ((DateTextView) findViewById(R.id.endDate)).getText().toString();
        try {
            jobInfo.endDate = sdf.parse(endDate);
        } catch (ParseException e) {
            jobInfo.endDate = null;
        }
        String pickupDate = ((DateTextView) findViewById(R.id.pickupDate)).getText().toString();
        try {
            jobInfo.deliverDate = sdf.parse(pickupDate);
        } catch (ParseException e) {
            jobInfo.deliverDate = null;
        }
        Spinner deliverySpinner = (Spinner) findViewById(R.id.deliverySpinner);
        // Position 1 means delivery, matching the default set in onCreate.
        jobInfo.isDelivery = deliverySpinner.getSelectedItemPosition() == 1;

        jobInfo.deliverNote = ((EditText) findViewById(R.id.pickupNotes)).getText().toString();
        String completeDate = ((DateTextView) findViewById(R.id.dateOrderSent)).getText().toString();
        try {
            jobInfo.completeDate = sdf.parse(completeDate);
        } catch (ParseException e) {
            // no date sent so is incomplete
            jobInfo.completeDate = null;
        }

        jobInfo.purchaseNum = ((EditText) findViewById(R.id.purchase_order)).getText().toString();
        jobInfo.additionalNum = ((EditText) findViewById(R.id.additional_num)).getText().toString();
        Spinner spinner = (Spinner) findViewById(R.id.additionalNumSpinner);
        jobInfo.additionalNumType = spinner.getSelectedItemPosition();

        // Writes the same array layout onCreate reads back. Without a selected location the field
        // is left as it was, so an edited job keeps its stored location.
        if (mSelectedLocation != null) {
            try {
                JSONArray array = new JSONArray();
                array.put(mSelectedLocation.latitude);
                array.put(mSelectedLocation.longitude);
                if (mLocationName != null)
                    array.put(mLocationName);
                if (mLocationBounds != null) {
                    array.put(mLocationBounds.southwest.latitude);
                    array.put(mLocationBounds.southwest.longitude);
                    array.put(mLocationBounds.northeast.latitude);
                    array.put(mLocationBounds.northeast.longitude);
                }
                jobInfo.location = array.toString();
            } catch (JSONException e) {
            }
        }

        // An empty crew list leaves the crew field as it was rather than writing an empty array;
        // the tags block below follows the same rule.
        if (!mExistingCrew.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (CrewObject crew : mExistingCrew) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", crew.name);
                    jsonObject.put("position", crew.position);
                    array.put(jsonObject);
                }
                jobInfo.crew = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!mExistingTags.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (TagObject tag : mExistingTags) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("text", tag.text);
                    // Alpha is dropped and each channel is stored as 0–255; a white tag gives 255,
                    // 255, 255.
                    int argb = tag.color.toArgb();
                    int r = Color.red(argb);
                    int g = Color.green(argb);
                    int b = Color.blue(argb);

                    jsonObject.put("color_r", r);
                    jsonObject.put("color_g", g);
                    jsonObject.put("color_b", b);
                    array.put(jsonObject);
                }
                jobInfo.tags = array.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Captured as a final value here, so the background task uses the toggle state from the
        // moment the user pressed save.
        final boolean cloudEnabled = mCloudToggle != null && mCloudToggle.isChecked();
        boolean errors = false;
        String message = "";

        // Each failed rule appends its message plus a newline, and the final newline is trimmed
        // before the alert is shown.
        if (jobInfo.title == null || jobInfo.title.trim().length() == 0) {
            errors = true;
            message += getString(R.string.job_name_required) + "\n";
        }

        // At least one of the four dates must parse; a job with every date cleared is rejected.
        if (jobInfo.startDate == null && jobInfo.endDate == null && jobInfo.deliverDate == null
                && jobInfo.completeDate == null) {
            errors = true;
            message += getString(R.string.one_date_required) + "\n";
        }

        // Emails are stored as one comma-joined string. An empty list stores null, which the
        // change check treats as unchanged only when the snapshot was null too.
        if (mJobEmails != null && mJobEmails.size() > 0) {
            jobInfo.authorizedEmails = TextUtils.join(",", mJobEmails);
        } else {
            jobInfo.authorizedEmails = null;
        }

        // A photo that was only loaded keeps its stored bytes untouched.
        if (didCoverPhotoChange)
            jobInfo.coverPhoto = DBImageUtil.getBytes(mCoverPhoto);

        if (errors) {
            // Reached only when errors is true, so message ends with at least one newline and the
            // substring is never negative.
            message = message.substring(0, message.length() - 1);
            hideKeyboard(jobName);
            AlertDialog errorAlert = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.missing_fields))
                    .setMessage(message).create();
            errorAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismissed
                }
            });
            errorAlert.show();
        } else {
            // check if there are changes and then save
            hideKeyboard(jobName);

            // Only an edited job is checked; a new job always saves. Location, crew and tags count
            // only when the new value is non-null and differs, and turning cloud on for a job with
            // no cloud key also counts as a change.
            if (existing != null) {
                boolean change = false;
                if (existing.pk != jobInfo.pk)
                    change = true;
                else if (existing.isComplete != jobInfo.isComplete)
                    change = true;
                else if (existing.isDelivery != jobInfo.isDelivery)
                    change = true;
                else if (!Objects.equals(existing.deliverDate, jobInfo.deliverDate))
                    change = true;
                else if (!Objects.equals(existing.endDate, jobInfo.endDate))
                    change = true;
                else if (existing.sortDate != null && !existing.sortDate.equals(jobInfo.sortDate))
                    change = true;
                else if (!Objects.equals(existing.completeDate, jobInfo.completeDate))
                    change = true;
                else if (!Objects.equals(existing.startDate, jobInfo.startDate))
                    change = true;
                else if (!Objects.equals(existing.title, jobInfo.title))
                    change = true;
                else if (!Objects.equals(existing.production, jobInfo.production))
                    change = true;
                else if (!Objects.equals(existing.deliverNote, jobInfo.deliverNote))
                    change = true;
                else if (!Objects.equals(existing.orderName, jobInfo.orderName))
                    change = true;
                else if (existing.cloudKey != null && !existing.cloudKey.equals(jobInfo.cloudKey))
                    change = true;
                else if ((existing.authorizedEmails == null && jobInfo.authorizedEmails != null)
                        || (existing.authorizedEmails != null && !existing.authorizedEmails.equals(jobInfo.authorizedEmails)))
                    change = true;
                else if (existing.ownerEmail != null && !existing.ownerEmail.equals(jobInfo.ownerEmail))
                    change = true;
                else if (existing.isArchived != jobInfo.isArchived)
                    change = true;
                else if (existing.cloudKey == null && cloudEnabled)
                    change = true;
                else if (jobInfo.location != null && !jobInfo.location.equals(existing.location))
                    change = true;
                else if (!Objects.equals(existing.purchaseNum, jobInfo.purchaseNum))
                    change = true;
                else if (!Objects.equals(existing.additionalNum, jobInfo.additionalNum))
                    change = true;
                else if (existing.additionalNumType != jobInfo.additionalNumType)
                    change = true;
                else if (jobInfo.crew != null && !jobInfo.crew.equals(existing.crew))
                    change = true;
                else if (jobInfo.tags != null && !jobInfo.tags.equals(existing.tags))
                    change = true;

                // An edit with no field change and no new photo closes the screen without writing
                // anything.
                if (!change && !didCoverPhotoChange) {
                    finish();
                    return;
                }
            }

            // Shown for every save that gets this far, local-only saves included. It cannot be
            // cancelled and is dismissed in onPostExecute.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.setTitle("Saving Cloud Job");
            dialog.setMessage("Please wait while the cloud job is being saved...");
            dialog.show();

            // Returns the job's pk on success and 0 when the cloud step fails. The local write has
            // already happened by then, so 0 means saved on this device but not in the cloud.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... voids) {
                    Integer pk;
                    if (!isEditExistingJobInfo) {
                        // A new job receives its pk from the insert.
                        pk = ((TechScoutApplication) getApplication()).saveJobInfo(jobInfo);
                    } else {
                        // The stored pk is written back onto the model before the update, so the
                        // update targets the right row.
                        jobInfo.pk = mExistingJob.pk;
                        ((TechScoutApplication) getApplication()).updateJobInfo(jobInfo);
                        pk = jobInfo.pk;
                    }
                    // The cloud step needs both a stored account name and the toggle on. The
                    // device token may still be null and is sent as is.
                    if (mAccountName != null && cloudEnabled) {
                        try {
                            DefaultApi apiServiceHandle = AppConstants.getApiServiceHandle();

                            CloudCreateUpdateJobRequestV3 cloudCreateUpdateJobRequest = new CloudCreateUpdateJobRequestV3();
                            cloudCreateUpdateJobRequest.setSelfRegid(mDevId);

                            cloudCreateUpdateJobRequest.setTitle(jobInfo.title);
                            cloudCreateUpdateJobRequest.setProduction(jobInfo.production);
                            cloudCreateUpdateJobRequest.setDeliverNote(jobInfo.deliverNote);
                            cloudCreateUpdateJobRequest.setOrderName(jobInfo.orderName);
                            cloudCreateUpdateJobRequest.setIsComplete(jobInfo.isComplete);
                            cloudCreateUpdateJobRequest.setIsDelivered(jobInfo.isDelivery);
                            cloudCreateUpdateJobRequest.setCloudKey(jobInfo.cloudKey);
                            cloudCreateUpdateJobRequest.setAuthorizedUsers(jobInfo.authorizedEmails);
                            cloudCreateUpdateJobRequest.setNamespace("light");

                            // Cloud dates use their own format from AppConstants, not the
                            // on-screen sdf format.
                            DateFormat cloudDateFormat = AppConstants.getCloudDateFormat();
                            if (jobInfo.deliverDate != null)
                                cloudCreateUpdateJobRequest.setDeliverDate(cloudDateFormat.format(jobInfo.deliverDate));
                            if (jobInfo.startDate != null)
                                cloudCreateUpdateJobRequest.setStartDate(cloudDateFormat.format(jobInfo.startDate));
                            if (jobInfo.endDate != null)
                                cloudCreateUpdateJobRequest.setEndDate(cloudDateFormat.format(jobInfo.endDate));
                            if (jobInfo.sortDate != null)
                                cloudCreateUpdateJobRequest.setSortDate(cloudDateFormat.format(jobInfo.sortDate));
                            if (jobInfo.completeDate != null)
                                cloudCreateUpdateJobRequest.setCompleteDate(cloudDateFormat.format(jobInfo.completeDate));
                            if (jobInfo.purchaseNum != null)
                                cloudCreateUpdateJobRequest.setPurchaseNumber(jobInfo.purchaseNum);
                            if (jobInfo.additionalNum != null)
                                cloudCreateUpdateJobRequest.setAdditionalNum(jobInfo.additionalNum);
                            // The cloud request carries the additional-number type as a decimal
                            // string, for example "2".
                            cloudCreateUpdateJobRequest.setAdditionalNumType(Integer.toString(jobInfo.additionalNumType));
                            if (jobInfo.location != null)
                                cloudCreateUpdateJobRequest.setLocation(jobInfo.location);
                            if (jobInfo.tags != null)
                                cloudCreateUpdateJobRequest.setTags(jobInfo.tags);
                            if (jobInfo.crew != null)
                                cloudCreateUpdateJobRequest.setCrew(jobInfo.crew);
                            // The photo goes only when stored bytes exist and a bitmap is on
                            // screen. It is re-encoded from mCoverPhoto to base64, so a job with a
                            // photo sends it on every cloud save.
                            if (jobInfo.coverPhoto != null && jobInfo.coverPhoto.length > 0 && mCoverPhoto != null) {
                                cloudCreateUpdateJobRequest.setCoverPhoto(Base64.encodeToString(DBImageUtil.getBytes(mCoverPhoto), Base64.DEFAULT));
                            }

                            // A blocking network call, which is why it runs inside doInBackground.
                            CloudCreateUpdateJobResponse cloudCreateUpdateJobResponse = apiServiceHandle.apiV3EndpointCreateUpdateJob(cloudCreateUpdateJobRequest);
                            if (cloudCreateUpdateJobResponse.getSuccess()) {

                                // Must be read before the response overwrites cloudKey: a job that
                                // had no key before this call is a job newly turned into a cloud
                                // job.
                                boolean shouldSendGear = jobInfo.cloudKey == null;
                                // Persists the returned key locally before the gear upload, so the
                                // key is kept even if the gear step fails.
                                jobInfo.cloudKey = cloudCreateUpdateJobResponse.getCloudKey();
                                ((TechScoutApplication) getApplication()).updateJobInfo(jobInfo);

                                // If this job is existing and just created cloud key or turned on cloud, upload any gear in the job
                                if (isEditExistingJobInfo && shouldSendGear) {

                                    CloudGearCountRequest gearRequest = new CloudGearCountRequest();
                                    gearRequest.setJobCloudKey(jobInfo.cloudKey);
                                    CloudDatabaseHelper mdbHelper = new CloudDatabaseHelper(getApplicationContext());

                                    // Builds the gear JSON by hand, keyed by each item's cloud
                                    // key. Two items with counts 3 and 0 and previous 1 and 0 give
                                    // {"k1":{"count":3, "previous":1},"k2":{"count":0,
                                    // "previous":0}}. Nodes that are not GearItemModel are
                                    // skipped.
                                    List<GearNode> list = mdbHelper.getGearItemListForJob(pk);
                                    String dataString = "{";
                                    for (GearNode node : list) {
                                        if (node instanceof GearItemModel) {
                                            dataString += String.format(Locale.ENGLISH, "\"%s\":{\"count\":%d, \"previous\":%d},", node.getCloudKey(), node.getItemCount(), ((GearItemModel) node)._prevCount);
                                        }
                                    }

                                    // Strips the trailing comma only when at least one entry was
                                    // written; a job with no items sends "{}".
                                    if (dataString.length() > 1) {
                                        dataString = dataString.substring(0, dataString.length() - 1);
                                    }
                                    dataString += "}";

                                    gearRequest.setData(dataString);
                                    gearRequest.setSelfRegid(mDevId);
                                    gearRequest.setNamespace("light");
                                    CloudGearCountResponse cloudGearCountResponse = apiServiceHandle.apiV3EndpointCreateUpdateGearCount(gearRequest);

                                    // Counts are marked synced only after the server accepts them.
                                    // A failure throws into the catch below, and the task returns
                                    // 0.
                                    if (cloudGearCountResponse.getSuccess()) {
                                        // go through gear and update synced
                                        mdbHelper.markAllCloudJobGearCountsSynced(pk);
                                    } else {
                                        throw new IOException("Failed to send gear with job");
                                    }
                                }
                                jobInfo.cloudKey = cloudCreateUpdateJobResponse.getCloudKey();
                                Log.d(TAG, "JobInfo.cloudKey " + jobInfo.cloudKey);
                            } else {
                                throw new IOException("Failed to create/update the cloud job");
                            }

                        } catch (Exception error) {
                            error.printStackTrace();
                            return 0;
                        }
                    }
                    return pk;
                }

                @Override
                protected void onPostExecute(Integer jobInfoPk) {
                    // Runs on the main thread after the background work ends.
                    dialog.dismiss();
                    if (jobInfoPk == 0) {
                        // The job is already saved on this device, so the form now edits it: a
                        // new try updates that job instead of saving another.
                        mExistingJob = jobInfo;
                        isEditExistingJobInfo = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateEditJobActivity.this);
                                // set title
                                alertDialogBuilder.setTitle("Problem Saving Cloud Job");
                                // set dialog message
                                alertDialogBuilder.setMessage("There was a problem saving your cloud job.  Please check your internet connection or cloud account settings and try again.  If the problem persists contact support.");
                                // show it
                                alertDialogBuilder.show();
                            }
                        });
                    } else
                        finish();
                    // After a successful create the detail screen opens with the new pk and cloud
                    // key. After a failure the flag was just set to true, so the screen stays open
                    // for a retry; an edit simply finishes back to its caller.
                    if (!isEditExistingJobInfo) {
                        Intent intent = new Intent(CreateEditJobActivity.this, JobInfoActivity.class);
                        intent.putExtra("jobinfopk", jobInfoPk);
                        intent.putExtra("jobcloudkey", jobInfo.cloudKey);
                        startActivity(intent);
                    }
                }
            }.execute();
        }
    }

    /**
     * Only for a new job, and only once: the name field is focused after 600 ms and the keyboard
     * is raised so typing can start at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart && !isEditExistingJobInfo) {
            final View firstField = findViewById(R.id.job_name_field);
            firstField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstField.requestFocus();
                    showKeyboard();
                }
            }, 600);

            firstStart = false;
        }
    }

    /**
     * Opens the place picker, starting from the last viewport when one is known. Its result
     * arrives as PLACE_PICKER_RESULT. Play services errors are only logged, so nothing opens.
     */
    public void onLocationSelectionClicked(View view) {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            if (mLocationBounds != null) {
                builder.setLatLngBounds(mLocationBounds);
            }
            hideKeyboard(view);
            startActivityForResult(builder.build(this), PLACE_PICKER_RESULT);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user choose between the camera and an existing image; each choice routes to the
     * matching handler with the same view.
     */
    public void onCoverPhotoButtonClicked(final View v) {
        hideKeyboard(v);
        new AlertDialog.Builder(this)
                .setTitle("Cover Photo")
                .setMessage("You can select an existing photo on your device or open the camera and capture a new photo")
                .setPositiveButton("Capture Photo", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onTakePhotoClicked(v);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Select Existing", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onSelectPhotoButtonClicked(v);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens a chooser for any image once storage read permission is held. Otherwise it requests
     * the permission and the chooser opens from onRequestPermissionsResult.
     */
    public void onSelectPhotoButtonClicked(View view) {
        hideKeyboard(view);

        // launch choose photo activity
        // check permission
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_STORAGE);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_RESULT);
        }

    }

    /**
     * Launches the camera with a FileProvider URI for a new file as its output. If no camera app
     * resolves the intent, or the file cannot be created, nothing is launched and no message is
     * shown.
     */
    public void onTakePhotoClicked(View view) {
        hideKeyboard(view);

        // launch camera activity
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, TAKE_PHOTO_RESULT);
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is already
     * showing hides it.
     */
    private void showKeyboard() {
        // show soft input
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides the keyboard attached to the given view's window.
     */
    private void hideKeyboard(View view) {
        // hide soft input
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), /* flags */ 0);
    }

    /**
     * The picked contact comes back as a URI whose last path segment is the contact id, which
     * onActivityResult uses to query email rows.
     */
    public void doLaunchContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    /**
     * Collects one address in an input dialog. Share Job hands it to validateEmailAndSave, and the
     * dialog is dismissed from code only when the address was accepted.
     */
    public void doEmailDialog() {
        final EditText input;
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        input = new EditText(this);
        input.setLayoutParams((new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)));
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        alertDialog.setView(input);
        alertDialog.setTitle("Enter a valid email address");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Share Job",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable email = input.getText();
                        boolean saved = validateEmailAndSave(email);
                        if (saved)
                            alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * A valid address is appended and all email rows are redrawn; there is no duplicate check, so
     * adding the same address twice gives two rows. An invalid one shows an alert and returns
     * false.
     */
    private boolean validateEmailAndSave(CharSequence email) {
        if (isValidEmail(email)) {
            if (mJobEmails == null)
                mJobEmails = new ArrayList<>();
            mJobEmails.add(email.toString());
            refreshEmailContacts();
            return true;
        } else {
            AlertDialog errorAlert = new AlertDialog.Builder(this).create();
            errorAlert.setTitle("Invalid Email");
            errorAlert.setMessage("The email you have provided is not valid.  Please try again.");
            errorAlert.setButton(DialogInterface.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            errorAlert.show();
        }
        return false;
    }

    /**
     * Null or empty input is false; anything else must fully match Android's built-in email
     * address pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Handles each picker's result by request code. A cancelled or failed result only logs a
     * warning, so existing form state is kept.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_IMAGE_RESULT:
                    if (data != null) {
                        Uri uri = data.getData();
                        // The mini-thumbnail query checks that the chosen URI has MediaStore data.
                        // Only then is the file path resolved and the full image decoded, rotated
                        // and cut to a thumbnail.
                        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnails(
                                getContentResolver(),
                                uri,
                                MediaStore.Images.Thumbnails.MINI_KIND,
                                null);
                        if (cursor != null && cursor.getCount() > 0) {
                            try {
                                setCoverPhoto(getThumbnailBitmap(getBitMapFromUri(PathUtil.getPath(this, uri))), true);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                    break;
                case TAKE_PHOTO_RESULT:
                    // The camera writes to the file created in createImageFile, and
                    // mCurrentPhotoPath is that file's path. Camera apps may return no intent.
                    if (mCurrentPhotoPath != null) {
                        setCoverPhoto(getThumbnailBitmap(getBitMapFromUri(mCurrentPhotoPath)), true);
                    }
                    break;
                case CONTACT_PICKER_RESULT:
                    // contactName holds the contact's display name. The toast shows only when both
                    // the email and the name are empty.
                    String email = "", contactName = "";
                    Cursor cursor = null;
                    try {
                        // A missing intent or URI throws here and is caught below. Both strings
                        // stay empty, so the user sees the no-email toast.
                        Uri result = data.getData();
                        Log.v(TAG, "Got a contact result: " + result.toString());
                        String contactId = result.getLastPathSegment();
                        // Email rows are filtered by contact id, and the name is read from the
                        // same row as the address.
                        cursor = getContentResolver()
                                .query(Email.CONTENT_URI, null,
                                        Email.CONTACT_ID + "=?", new String[]{contactId},
                                        null);

                        final int emailIdx = cursor.getColumnIndex(Email.DATA);
                        final int nameIdx = cursor.getColumnIndex(Email.DISPLAY_NAME);
                        // take first email
                        if (cursor.moveToFirst()) {
                            email = cursor.getString(emailIdx);
                            contactName = cursor.getString(nameIdx);

                            Log.v(TAG, "Got email: " + email);
                        } else {
                            Log.w(TAG, "No results");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to get email data", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (email.length() == 0 && contactName.length() == 0) {
                            Toast.makeText(this, "No Email for Selected Contact", Toast.LENGTH_LONG).show();
                        } else {
                            if (mJobEmails == null)
                                mJobEmails = new ArrayList<>();
                            mJobEmails.add(email);
                            refreshEmailContacts();
                        }
                    }
                    break;
                // The place's name and address are joined on two lines. That text is what
                // setMapLocation shows and what validateAndSave stores as the location name.
                case PLACE_PICKER_RESULT:
                    Place place = PlacePicker.getPlace(this, data);
                    mSelectedLocation = place.getLatLng();
                    mLocationBounds = place.getViewport();
                    mLocationName = String.format("%s\n%s", place.getName(), place.getAddress());
                    setMapLocation();
                    break;
            }
        } else {
            Log.w(TAG, "Warning: activity result not ok");
        }
    }

    /**
     * Takes a file path, decodes the full image and rotates it upright from its EXIF orientation.
     * Mirrored or transposed orientations are treated as 0 degrees. An undecodable file makes
     * rotateBitmap throw, which is caught and returns null.
     */
    private Bitmap getBitMapFromUri(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            ExifInterface ei = null;
            int orientation = 0;
            try {
                ei = new ExifInterface(path);
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            float pictureOrientation = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    pictureOrientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    pictureOrientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    pictureOrientation = 270;
                    break;
            }

            return rotateBitmap(bitmap, pictureOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * extractThumbnail scales the image so its shorter side is 512 and crops the center to
     * 512×512; a 4000×3000 photo keeps its middle 4:3 portion cut to a square. Null input gives
     * null.
     */
    private Bitmap getThumbnailBitmap(Bitmap inputBitmap) {
        if (inputBitmap != null)
            return ThumbnailUtils.extractThumbnail(inputBitmap, 512, 512);
        return null;
    }

    /**
     * Rotates about the origin; createBitmap moves the result back into view, so a 90-degree turn
     * of a 400×300 image yields 300×400. The true flag filters pixels while rotating.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * A dialog mirroring the activity's delivery spinner. Each selection is written straight to
     * that spinner, Cancel restores previousSelection, and Next moves focus to the view below the
     * spinner.
     */
    public static class SpinnerDialogFragment extends DialogFragment {

        /**
         * The activity spinner's position when the dialog opened; null skips both the initial
         * selection and the restore on Cancel.
         */
        public Integer previousSelection = null;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.spinner_dialog);
            dialog.setTitle(getString(R.string.order_for_pickup_delivery));
            TextView v1 = (TextView) dialog.findViewById(R.id.textview1);
            v1.setText(getString(R.string.pickup_delivery_dialog_text));

            final Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    R.array.pickupDelivery, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner1.setAdapter(adapter);
            // set spinner selection to the original selection from main activity spinner
            if (previousSelection != null) {
                spinner1.setSelection(previousSelection, true);
            }
            // set up on change event listener
            spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    Spinner main = (Spinner) getActivity().findViewById(R.id.deliverySpinner);
                    main.setSelection(position, true);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Spinner spinner = (Spinner) getActivity().findViewById(R.id.deliverySpinner);
                    if (previousSelection != null) {
                        spinner.setSelection(previousSelection, true);
                    }
                    dismiss();
                }
            });
            dialog.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            dialog.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View next = getActivity().findViewById(R.id.deliverySpinner).focusSearch(View.FOCUS_DOWN);
                    next.requestFocusFromTouch();
                    dismiss();
                }
            });
            return dialog;
        }

    }

    /**
     * A date dialog that writes the chosen date into mDateTextView using sdf, then moves focus
     * down the form, opening the delivery dialog when the next view is the custom spinner.
     * mDateTextView must be set before the dialog is shown, because every button handler uses it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public View mDateTextView;
        public String title;
        /**
         * Chooses the positive button's label: Done when true, Next otherwise.
         */
        boolean doneButton = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            // handle API 16 or higher differently
            DatePickerDialog picker;
            // On API 16 and up the dialog gets no date listener, and the positive button reads the
            // picker itself. Older versions pass this fragment as the listener, so onDateSet does
            // the same work.
            if (Build.VERSION.SDK_INT >= 16) {
                picker = new DatePickerDialog(getActivity(), null, year, month, day);
                picker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(doneButton ? R.string.done : R.string.next), new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DatePickerDialog datePicker = (DatePickerDialog) dialog;
                        DatePicker picker = datePicker.getDatePicker();
                        // DatePicker months are zero-based, the same as GregorianCalendar expects,
                        // so no adjustment is needed.
                        Calendar calendar = new GregorianCalendar(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        ((TextView) mDateTextView).setText(sdf.format(calendar.getTime()));
                        // With no focusable view below the field, only the text is set.
                        final View next = mDateTextView.focusSearch(View.FOCUS_DOWN);
                        if (next == null)
                            return;

                        if (next instanceof CustomSpinner) {
                            if (Build.VERSION.SDK_INT < 14) {
                                next.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        next.performClick();
                                    }
                                }, 250);
                            } else {
                                // Opens the delivery dialog 250 ms later, seeded with the
                                // spinner's current position so Cancel can restore it.
                                final SpinnerDialogFragment newFragment = new SpinnerDialogFragment();
                                final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                                Spinner spinner = (Spinner) getActivity().findViewById(R.id.deliverySpinner);
                                newFragment.previousSelection = spinner.getSelectedItemPosition();
                                next.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        newFragment.show(supportFragmentManager, "deliverySpinner");
                                    }
                                }, 250);
                            }
                        } else {
                            next.requestFocus();
                        }
                    }
                });
            } else {
                picker = new DatePickerDialog(getActivity(), this, year, month, day);
                picker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(doneButton ? R.string.done : R.string.next), picker);
            }
            // Cancel leaves the text as it was and only drops focus.
            picker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDateTextView.clearFocus();
                }
            });
            // Clear empties the text; validateAndSave then fails to parse it and stores no date
            // for that field.
            picker.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((TextView) mDateTextView).setText("");
                    mDateTextView.clearFocus();
                }
            });
            if (title != null)
                picker.setTitle(title);
            return picker;
        }

        /**
         * Used only below API 16, through the listener passed to the dialog's constructor. It
         * repeats the positive-button handler above.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar calendar = new GregorianCalendar(year, month, day);
            ((TextView) mDateTextView).setText(sdf.format(calendar.getTime()));
            final View next = mDateTextView.focusSearch(View.FOCUS_DOWN);
            if (next == null)
                return;

            if (next instanceof CustomSpinner) {
                if (Build.VERSION.SDK_INT < 14) {
                    next.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            next.performClick();
                        }
                    }, 250);
                } else {
                    final SpinnerDialogFragment newFragment = new SpinnerDialogFragment();
                    final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    Spinner spinner = (Spinner) getActivity().findViewById(R.id.deliverySpinner);
                    newFragment.previousSelection = spinner.getSelectedItemPosition();
                    next.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newFragment.show(supportFragmentManager, "deliverySpinner");
                        }
                    }, 250);
                }
            } else {
                next.requestFocus();
            }
        }
    }

    /**
     * Called after setMapLocation requests the map. It places one marker at mSelectedLocation,
     * clamps zoom between 15 and 20, centers at 18 and turns off every gesture, so the map is a
     * fixed preview.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        String name = mExistingJob != null ? mExistingJob.title : "Unnammed Job";
        googleMap.addMarker(new MarkerOptions()
                .position(mSelectedLocation)
                .title(name));
        googleMap.setMinZoomPreference(15);
        googleMap.setMaxZoomPreference(20);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mSelectedLocation, 18));
        googleMap.getUiSettings().setAllGesturesEnabled(false);
    }

    /**
     * With shouldMakeThumbnail true the bitmap is cut to 512×512 and marked as changed for saving;
     * with false it is shown as is. A null result leaves the previous photo and flag alone. The
     * add-photo button is hidden once an image is shown.
     */
    public void setCoverPhoto(Bitmap coverPhoto, boolean shouldMakeThumbnail) {
        if (shouldMakeThumbnail)
            coverPhoto = getThumbnailBitmap(coverPhoto);

        if (coverPhoto != null) {
            mCoverPhoto = coverPhoto;
            didCoverPhotoChange = shouldMakeThumbnail;

            ImageView imageView = (ImageView) findViewById(R.id.coverPhoto);
            imageView.setImageBitmap(mCoverPhoto);
            imageView.setVisibility(View.VISIBLE);
            findViewById(R.id.coverImageButton).setVisibility(View.GONE);
        }
    }

    /**
     * With a location it shows the map, requests it asynchronously and fills the label. Without
     * one it hides the map and resets the label to the add prompt, but only when the map fragment
     * exists.
     */
    private void setMapLocation() {
        // set up map
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        TextView mapText = (TextView) findViewById(R.id.locationString);
        if (mSelectedLocation != null) {
            if (mapFragment == null)
                return;

            if (mapFragment.getView() != null) {
                mapFragment.getView().setVisibility(View.VISIBLE);
            }
            mapFragment.getMapAsync(this);

            if (mLocationName != null) {
                mapText.setText(mLocationName);
            } else {
                mapText.setText(null);
            }
            mapText.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
        } else {
            if (mapFragment != null) {
                if (mapFragment.getView() != null) {
                    mapFragment.getView().setVisibility(View.GONE);
                }
                mapText.setText("+ Add Location");
                mapText.setLayoutParams(null);
            }
        }
    }


    /**
     * Display copy of one crew entry. index is its position in mExistingCrew, used to remove it,
     * and position is already turned into the label from crew_options.
     */
    private class CrewMemberHolder {
        int index;
        String name;
        String position;

        public CrewMemberHolder(int index, String name, int position) {
            this.index = index;
            this.name = name;
            // The stored position must be a valid index into crew_options, or this lookup throws.
            this.position = getResources().getStringArray(R.array.crew_options)[position];
        }
    }

    /**
     * position is the address's index in mJobEmails, used for removal. self marks the signed-in
     * account and owner marks the job's owner; either one hides the row's delete button.
     */
    private class EmailViewHolder {
        int position;
        String email;
        public boolean self;
        public boolean owner;

        public EmailViewHolder(int position, String email) {
            this.position = position;
            this.email = email;
        }
    }

    /**
     * Binder callbacks for the billing service bound in onCreate.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);

            try {
                // Asks billing API version 3 for the owned subscription items. A RESPONSE_CODE of
                // 0 means the query succeeded.
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                Log.d("", "");
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    // Owning either of the two subscription ids sets the global flag. Nothing here
                    // clears it, so a missing subscription leaves the flag as it was.
                    if (ownedSkus != null && (ownedSkus.contains("tech_cloud_monthly")
                            || ownedSkus.contains("tech_cloud_yearly"))) {
                        // is subscribed set global and continue
                        CloudUtilities.getInstance().setSubscribed(true);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Rebuilt from mExistingCrew on every crewMembersUpdated call.
     */
    private ArrayList<CrewMemberHolder> mCrewMemberHolders = new ArrayList<>();

    /**
     * One crew entry as it is saved: the name plus an index into crew_options, written as "name"
     * and "position".
     */
    private class CrewObject {
        String name;
        Integer position;

        CrewObject(String name, int position) {
            this.name = name;
            this.position = position;
        }
    }


    /**
     * A tag's text and background color. Color.valueOf needs API level 26.
     */
    private class TagObject {
        String text;
        Color color;

        TagObject(String text, @ColorInt int color) {
            this.text = text;
            this.color = Color.valueOf(color);
        }

        /**
         * Scales 0–255 channels to the 0–1 floats Color.valueOf expects; 255, 128, 0 becomes 1.0,
         * about 0.502, and 0.0.
         */
        TagObject(String text, int r, int g, int b) {
            this.text = text;
            this.color = Color.valueOf(r / 255f, g / 255f, b / 255f);
        }
    }

    /**
     * The tag and crew lists are the only source that validateAndSave serializes; the chip and row
     * views are redrawn from them.
     */
    FlowLayout mTagsContainer;
    ArrayList<TagObject> mExistingTags = new ArrayList<>();
    ArrayList<CrewObject> mExistingCrew = new ArrayList<>();

    /**
     * Adds a white tag with the entered text. Empty text adds nothing.
     */
    public void onAddTagClicked(View view) {
        final EditText input;
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        input = new EditText(this);
        input.setLayoutParams((new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        showKeyboard();
        alertDialog.setView(input);
        alertDialog.setTitle("Enter the tag name");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String tagName = input.getText().toString();
                        if (tagName.length() > 0) {
                            mExistingTags.add(new TagObject(tagName, Color.WHITE));
                            refreshTags();
                            alertDialog.dismiss();
                        }
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Tapping a chip opens a color picker that starts at black, not at the tag's current color. OK
     * writes the color into the chip's TagObject in place and redraws all chips.
     */
    private View.OnClickListener onClickTagListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final ColorPicker cp = new ColorPicker(CreateEditJobActivity.this, 0, 0, 0);
            cp.setTitle(R.string.choose_tag_color);
            cp.setCanceledOnTouchOutside(true);
            cp.show();

            /* On Click listener for the dialog, when the user select the color */
            Button okColor = (Button) cp.findViewById(R.id.okColorButton);
            okColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Color color = Color.valueOf(cp.getColor());
                    final TagObject tag = (TagObject) v.getTag();
                    tag.color = color;
                    refreshTags();
                    cp.dismiss();
                }
            });
        }
    };

    /**
     * TagObject keeps Object's identity equals, so remove drops exactly the instance stored on the
     * chip.
     */
    private View.OnClickListener onClickRemoveTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TagObject tag = (TagObject) v.getTag();
            mExistingTags.remove(tag);
            refreshTags();
        }
    };

    /**
     * Redraws every tag as a closable chip, with text color picked for contrast against the chip's
     * color. The container is hidden when there are no tags.
     */
    private void refreshTags() {
        mTagsContainer.removeAllViews();

        for (TagObject tag : mExistingTags) {
            Chip chip = new Chip(this);
            chip.setTag(tag);
            if (tag.color != null)
                chip.setChipBackgroundColor(ColorStateList.valueOf(tag.color.toArgb()));
            chip.setText(tag.text);
            chip.setTextColor(getContrastColor(tag.color != null ? tag.color.toArgb() : Color.WHITE));
            chip.setOnClickListener(onClickTagListener);
            chip.setOnCloseIconClickListener(onClickRemoveTagListener);
            chip.setCloseIconVisible(true);
            mTagsContainer.addView(chip);
        }

        if (!mExistingTags.isEmpty())
            mTagsContainer.setVisibility(View.VISIBLE);
        else
            mTagsContainer.setVisibility(View.GONE);

    }

    /**
     * Weights the channels by perceived brightness. White gives a = 0 and so black text; pure red
     * gives 1 − 0.299 = 0.701 and so white text; pure green gives 0.413 and so black text.
     */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        // Calculate the perceptive luminance (aka luma) - human eye favors green color...
        double a = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        // Return black for bright colors, white for dark colors
        return a < 0.5 ? Color.BLACK : Color.WHITE;
    }

    /**
     * A dialog with a name field and a position spinner over crew_options. Save appends the entry,
     * even with an empty name, and redraws the list.
     */
    public void onAddCrewClicked(View view) {
        view.requestFocus();
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();


        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View inflated = layoutInflaterAndroid.inflate(R.layout.add_crew_position, null);

        Spinner spinner = (Spinner) inflated.findViewById(R.id.crewPosition);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.crew_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        alertDialog.setView(inflated);
        alertDialog.setTitle("Enter the crew member's info");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = ((EditText) inflated.findViewById(R.id.crewName)).getText().toString();
                        Spinner crewSpinner = ((Spinner) inflated.findViewById(R.id.crewPosition));
                        int position = crewSpinner.getSelectedItemPosition();
                        mExistingCrew.add(new CrewObject(name, position));
                        crewMembersUpdated();
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        alertDialog.dismiss();
                    }
                });
        showKeyboard();
        alertDialog.show();
    }

    /**
     * Renumbers the holders from 0 in list order and redraws every crew row. Each row's delete
     * button finds its holder through its parent view's tag, so the button's direct parent must be
     * the inflated row.
     */
    private void crewMembersUpdated() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mCrewMemberHolders.clear();
        int i = 0;
        for (CrewObject object : mExistingCrew) {
            mCrewMemberHolders.add(new CrewMemberHolder(i++, object.name, object.position));
        }

        mCrewMemberListView.removeAllViews();
        for (final CrewMemberHolder holder : mCrewMemberHolders) {
            View crewItem = inflater.inflate(R.layout.job_crew_member_item, null);
            ((TextView) crewItem.findViewById(R.id.crewName)).setText(holder.name);
            ((TextView) crewItem.findViewById(R.id.crewPosition)).setText(holder.position);
            crewItem.setTag(holder);
            crewItem.findViewById(R.id.delete_email_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CrewMemberHolder vh = (CrewMemberHolder) ((View) view.getParent()).getTag();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateEditJobActivity.this);
                    // set title
                    alertDialogBuilder.setTitle("Remove Crew");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Are you sure you want to remove this crew member?")
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // vh.index is an int, so this uses ArrayList.remove by
                                    // position. The redraw that follows renumbers the remaining
                                    // holders.
                                    mExistingCrew.remove(vh.index);
                                    crewMembersUpdated();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                }
            });
            mCrewMemberListView.addView(crewItem);
        }

        // The crew list is hidden when there are no members.
        if (!mCrewMemberHolders.isEmpty())
            mCrewMemberListView.setVisibility(View.VISIBLE);
        else
            mCrewMemberListView.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the holders and every email row from mJobEmails, which must be non-null here. Rows
     * for the signed-in account or the job owner get an invisible delete button, which still takes
     * up its space.
     */
    private void refreshEmailContacts() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mJobEmailViewHolders.clear();
        int i = 0;
        for (String email : mJobEmails) {
            EmailViewHolder contact = new EmailViewHolder(i++, email);
            // Compares with the account name loaded in onResume; before that runs, mAccountName is
            // null and no row is marked as self.
            contact.self = email.equals(mAccountName);
            if (mExistingJob != null && mExistingJob.ownerEmail != null)
                contact.owner = mExistingJob.ownerEmail.equals(email);
            mJobEmailViewHolders.add(contact);
        }


        mContactListView.removeAllViews();
        for (final EmailViewHolder contact : mJobEmailViewHolders) {
            View contactItem = inflater.inflate(R.layout.job_email_contact_item, null);
            ((TextView) contactItem.findViewById(R.id.email)).setText(contact.email);
            if (contact.self || contact.owner) {
                contactItem.findViewById(R.id.delete_email_btn).setVisibility(View.INVISIBLE);
            }
            contactItem.setTag(contact);
            contactItem.findViewById(R.id.delete_email_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final EmailViewHolder vh = (EmailViewHolder) ((View) view.getParent()).getTag();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateEditJobActivity.this);
                    // set title
                    alertDialogBuilder.setTitle(getString(R.string.remove_user_email));
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(String.format(getString(R.string.are_you_sure_remove_email), vh.email))
                            .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes by index, because vh.position is an int. It relies
                                    // on the list being unchanged since the rows were last drawn,
                                    // which holds because every change redraws them.
                                    mJobEmails.remove(vh.position);
                                    refreshEmailContacts();
                                }
                            });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            });

            mContactListView.addView(contactItem);

        }
    }

}
