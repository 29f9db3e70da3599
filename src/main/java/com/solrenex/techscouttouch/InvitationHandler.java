package com.solrenex.techscouttouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.openapitools.client.ApiException;
import org.openapitools.client.api.DefaultApi;
import org.openapitools.client.model.CloudJobRequest;
import org.openapitools.client.model.CloudJobResponseV3;

/**
 * Opened from an invitation link. It accepts the invitation, saves the shared job locally and then
 * opens that job. CloudUtilities.acceptInvitationWithCode reports back through onInvitationResult.
 */
public class InvitationHandler extends Activity implements OnInvitationAction {

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);   //By the time the app gets to the point that the code can actually be run, the app itself will be open. So we need to change what the screen shows since this code only runs once the app is open
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);

        // A link that arrives while this activity is already running comes here instead of
        // onCreate, so it gets the same handling.
        handleIntent(intent);
    }

    //This is the method run once the app opens
    private void handleIntent( Intent intent ) {
        String action = intent.getAction( );   //The method returns a string that is the action it is supposed to perform, which is ACTION_VIEW (if it was a link to a web page)
        final Uri data = intent.getData( );

        // Only VIEW intents that carry a URI are handled. For anything else the splash screen
        // stays up and nothing more happens.
        if ( Intent.ACTION_VIEW.equals(action) && data != null ) {

            // Is null when the link has no "code" parameter, and is passed on that way.
            final String code = data.getQueryParameter("code");   //The URL is assumed to be an invitation link, so the part we need to get the information we need is the "code" that identifies that specific invitation

            if ( FirebaseAuth.getInstance( ).getCurrentUser() != null ) {

                // The session is refreshed before accepting. The invitation is accepted whatever
                // value success has.
                CloudUtilities.silentSignIn( new OnCompleteDelegate( ) {
                    @Override
                    public void onCompleted( boolean success ) {
                        CloudUtilities.acceptInvitationWithCode( code, InvitationHandler.this );
                    }
                } );
            }
            else { //What it does if your phone is not already signed in to que database

                //If you're not already logged in here, then informs the user to log in, giving them the choice to cancel or actually log in
                new AlertDialog.Builder( this )
                        .setTitle( "Not Logged In" )
                        .setMessage( "You aren't currently signed in to the cloud.  Please sign in before accepting the invitation." )
                        .setNegativeButton( "Cancel", new DialogInterface.OnClickListener( ) {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                InvitationHandler.this.finish( );
                            }
                        } )
                        .setPositiveButton( "Sign In", new DialogInterface.OnClickListener( ) {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                // MainActivity goes under CloudSettingsActivity in the back stack,
                                // so Back from the sign-in screen lands on the main screen.
                                startActivities( new Intent[]{ new Intent( InvitationHandler.this, MainActivity.class ), new Intent( InvitationHandler.this, CloudSettingsActivity.class ) } );
                                InvitationHandler.this.finish( );
                            }
                        } )
                        .setOnCancelListener( new DialogInterface.OnCancelListener( ) {
                            @Override
                            public void onCancel( DialogInterface dialog ) {
                                // Dismissing the dialog with Back closes this activity, the same
                                // as pressing Cancel.
                                InvitationHandler.this.finish( );
                            }
                        } )
                        .create( )
                        .show( );
            }
        }
    }

    //This happens in response to the accept invitation method completing
    @Override
    public void onInvitationResult( final JSONObject result ) {

        if ( result != null ) {
            //There was an error freaking out
            String error = result.optString( "error" );   //Embedded in the JSON is an error. So your gonna parse the error
            // optString returns "" when the key is absent, so only a non-empty string counts as an
            // error.
            if ( error != null && !error.isEmpty() ) {
                Toast.makeText( this, error, Toast.LENGTH_LONG ).show( );   //Here we are printing the error, that is the error json message, in a toast and finishing this activity
                finish( );
                return;
            }

            //If there was no error, then fetch the job and tell the user the invitation was accepted
            try {
                // Throws JSONException when jobCloudKey is absent, which is caught at the end of
                // this method.
                final String jobCloudKey = result.getString( "jobCloudKey" );

                // We need to fetch the job information that goes with this invitation
                CloudDatabaseHelper dbHelper = new CloudDatabaseHelper(getApplicationContext());

                JobInfoModel jobInfo = dbHelper.getJobInfoByCloudKey(jobCloudKey);
                //If the CloudDatabaseHelper does not see a job record that is associated to that cloud key, it returns a null pointer which will make us have to create a new job the DB
                final boolean                        isCreate        = ( jobInfo == null );
                // job and isCreate are final so the background task and onPostExecute can capture
                // them.
                final JobInfoModel                   job             = ( jobInfo != null ) ? jobInfo : new JobInfoModel( );

                //Fetch the job from the cloud in the background and save it locally
                new AsyncTask<Void, Void, String>( ) {
                    @Override
                    protected String doInBackground( Void... params ) {

                        //This is fetching the jobs information form the cloud using the AppConstants file to get the api handle that brings us the job (which has been given the cloudKey of the job)
                        DefaultApi apiInstance = AppConstants.getApiServiceHandle();

                        try {
                            //This is getting us the information about the job we need
                            CloudJobRequest cloudJobRequest = new CloudJobRequest();
                            cloudJobRequest.setCloudKey(jobCloudKey);
                            cloudJobRequest.setNamespace("light");

                            CloudJobResponseV3   cloudJobInfo = apiInstance.apiV3EndpointGetJob( cloudJobRequest );
                            DateFormat dateFormat = AppConstants.getCloudDateFormat();

                            // An existing job already holds its cloud key, so only a new one takes
                            // it from the response.
                            if ( isCreate ) {
                                job.cloudKey = cloudJobInfo.getCloudKey();
                            }
                            job.title = cloudJobInfo.getTitle();
                            job.production = cloudJobInfo.getProduction();
                            job.deliverNote = cloudJobInfo.getDeliverNote();
                            job.orderName = cloudJobInfo.getOrderName();
                            job.isComplete = cloudJobInfo.getIsComplete();
                            job.isDelivery = cloudJobInfo.getIsDelivered();

                            // The cloud sends the literal string "None" for an unset value. When
                            // it does, the local field is left as it was, which keeps the stored
                            // value or the new model's default.
                            if ( !"None".equals( cloudJobInfo.getDeliverDate() ) ) {
                                job.deliverDate = dateFormat.parse(cloudJobInfo.getDeliverDate());
                            }
                            if ( !"None".equals( cloudJobInfo.getSortDate() ) ) {
                                job.sortDate = dateFormat.parse( cloudJobInfo.getSortDate() );
                            }
                            if ( !"None".equals( cloudJobInfo.getCompleteDate() ) ) {
                                job.completeDate = dateFormat.parse( cloudJobInfo.getCompleteDate() );
                            }
                            if ( !"None".equals( cloudJobInfo.getStartDate() ) ) {
                                job.startDate = dateFormat.parse( cloudJobInfo.getStartDate() );
                            }
                            if ( !"None".equals( cloudJobInfo.getEndDate() ) ) {
                                job.endDate = dateFormat.parse( cloudJobInfo.getEndDate() );
                            }
                            if ( !"None".equals( cloudJobInfo.getOwnerEmail() ) ) {
                                job.ownerEmail = cloudJobInfo.getOwnerEmail();
                            }
                            if ( !"None".equals( cloudJobInfo.getAuthorizedUsers() ) ) {
                                job.authorizedEmails = cloudJobInfo.getAuthorizedUsers();
                            }
                            if ( !"None".equals( cloudJobInfo.getTags() ) ) {
                                job.tags = cloudJobInfo.getTags();
                            }
                            if ( !"None".equals( cloudJobInfo.getLocation() ) ) {
                                job.location = cloudJobInfo.getLocation();
                            }
                            if ( !"None".equals( cloudJobInfo.getCrew() ) ) {
                                job.crew = cloudJobInfo.getCrew();
                            }
                            if ( !"None".equals( cloudJobInfo.getPurchaseNumber() ) ) {
                                job.purchaseNum = cloudJobInfo.getPurchaseNumber();
                            }
                            if ( !"None".equals( cloudJobInfo.getAdditionalNum() ) ) {
                                job.additionalNum = cloudJobInfo.getAdditionalNum();
                            }
                            if ( cloudJobInfo.getAdditionalNumType() != null && !"None".equals( cloudJobInfo.getAdditionalNumType() ) ) {
                                job.additionalNumType = Integer.parseInt( cloudJobInfo.getAdditionalNumType() );
                            }
                            // The photo arrives Base64 encoded. A null or empty string leaves the
                            // current photo in place.
                            if ( cloudJobInfo.getCoverPhoto() != null && !cloudJobInfo.getCoverPhoto().isEmpty() ) {
                                job.coverPhoto = Base64.decode( cloudJobInfo.getCoverPhoto(), Base64.DEFAULT );
                            }
                            if ( isCreate ) {
                                // saveJobInfo returns the new row's key, and the model stores it
                                // so it matches its record.
                                job.pk = dbHelper.saveJobInfo( job );
                            }
                            else {
                                dbHelper.updateJobInfo( job );
                            }

                            String message;
                            // optBoolean gives false when the flag is absent, so that case takes
                            // the "already shared" path. That path needs permissionType, otherwise
                            // getString throws.
                            if ( result.optBoolean( "isNewlyAccepted" ) ) {
                                message = "You have accepted the invitation and are now shared on the job";
                            }
                            else {
                                message = String.format( "You are already shared on this job as %s", result.getString( "permissionType" ) );

                            }

                            // Do any UI processing in the post-execute job
                            return message;
                        }
                        catch ( ApiException | JSONException | ExecutionException | TimeoutException | InterruptedException | ParseException e ) {
                            // The activity is finished from the background thread. The null return
                            // means onPostExecute shows no toast and opens no job.
                            e.printStackTrace( );

                            // If we had a problem with this, then just close out this activity
                            InvitationHandler.this.finish( );
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute( String message ) {
                        if ( message != null ) {
                            Toast
                                    .makeText( getApplicationContext( ), message, Toast.LENGTH_LONG )
                                    .show( );   //This is what shows up as a result of succesfully extracting the job information
                        }

                        if ( message != null ) {

                            //Open the job you accepted an invitation to so it's easy to access
                            Intent jobInfoIntent = new Intent( InvitationHandler.this, JobInfoActivity.class );
                            // JobInfoActivity finds the job by its cloud key, passed under
                            // "jobcloudkey".
                            jobInfoIntent.putExtra( "jobcloudkey", job.cloudKey );
                            // MainActivity goes under the job screen, so Back from the job returns
                            // to the main screen.
                            startActivities( new Intent[]{ new Intent( InvitationHandler.this, MainActivity.class ), jobInfoIntent } );
                            InvitationHandler.this.finish( );
                        }
                    }
                }.execute( );
            }
            catch ( JSONException e ) {
                // A result without jobCloudKey is logged, and the activity closes.
                e.printStackTrace( );
                finish( );
            }
        }
    }
}
