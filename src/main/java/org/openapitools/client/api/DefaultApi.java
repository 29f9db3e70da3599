/*
 * Client for the cloud's v3 API. Every public method names its operation and response model, then
 * delegates to post. post opens one HttpURLConnection, writes the request as Gson JSON with an
 * optional bearer token, and maps the answer. A 2xx body is parsed into the model; other status
 * codes, empty or unparsable bodies and I/O errors become ApiException, and socket timeouts become
 * TimeoutException. An instance only holds the base path and the token, so each call is
 * independent, and a different token needs a new instance.
 */
package org.openapitools.client.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.openapitools.client.ApiException;
import org.openapitools.client.model.CloudAcceptInviteRequest;
import org.openapitools.client.model.CloudCreateUpdateGearRequest;
import org.openapitools.client.model.CloudCreateUpdateGearResponse;
import org.openapitools.client.model.CloudCreateUpdateJobRequestV3;
import org.openapitools.client.model.CloudCreateUpdateJobResponse;
import org.openapitools.client.model.CloudGearCountRequest;
import org.openapitools.client.model.CloudGearCountResponse;
import org.openapitools.client.model.CloudInviteRequest;
import org.openapitools.client.model.CloudJSONDataRequest;
import org.openapitools.client.model.CloudJSONDataResponse;
import org.openapitools.client.model.CloudJobRequest;
import org.openapitools.client.model.CloudJobResponseV3;
import org.openapitools.client.model.CloudNamespaceRequest;
import org.openapitools.client.model.CloudRegisterForGCMRequest;
import org.openapitools.client.model.CloudResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * The cloud's v3 operations. Each one is a POST of the request model as JSON to
 * {basePath}/api/v3/{operation}, sent with the access token as a bearer token, and the JSON answer
 * is read into the response model.
 */
public class DefaultApi {
  /**
   * Gson instances are thread-safe, so one is shared by all calls.
   */
  private static final Gson GSON = new Gson();
  /**
   * The connect and each read may wait up to 30000 ms, so a slow call can take well over 30
   * seconds in total before it times out.
   */
  private static final int TIMEOUT_MILLIS = 30000;

  private final String basePath;
  /**
   * May be null, in which case requests carry no Authorization header.
   */
  private final String accessToken;

  public DefaultApi(String basePath, String accessToken) {
    this.basePath = basePath;
    this.accessToken = accessToken;
  }

  public CloudJSONDataResponse apiV3EndpointGetJobsForUser(String namespace) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    // This is the only operation built from a plain map: Gson writes it as an object with a single
    // "namespace" key, with no request model.
    return post("GetJobsForUser", Collections.singletonMap("namespace", namespace), CloudJSONDataResponse.class);
  }

  public CloudGearCountResponse apiV3EndpointCreateUpdateGearCount(CloudGearCountRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("CreateUpdateGearCount", request, CloudGearCountResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointGetJobHistory(CloudJobRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("GetJobHistory", request, CloudJSONDataResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointGetMyCustomGearItems(CloudNamespaceRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("GetMyCustomGearItems", request, CloudJSONDataResponse.class);
  }

  public CloudCreateUpdateGearResponse apiV3EndpointCreateUpdateCustomGearItem(CloudCreateUpdateGearRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("CreateUpdateCustomGearItem", request, CloudCreateUpdateGearResponse.class);
  }

  public CloudResponse apiV3EndpointRemoveCustomGearItem(CloudJSONDataRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("RemoveCustomGearItem", request, CloudResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointGetCustomGearItems(CloudJSONDataRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("GetCustomGearItems", request, CloudJSONDataResponse.class);
  }

  public CloudJobResponseV3 apiV3EndpointGetJob(CloudJobRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("GetJob", request, CloudJobResponseV3.class);
  }

  public CloudJSONDataResponse apiV3EndpointGetJobPermissions(CloudInviteRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("GetJobPermissions", request, CloudJSONDataResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointCreateJobInvitation(CloudInviteRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("CreateJobInvitation", request, CloudJSONDataResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointAcceptJobInvitation(CloudAcceptInviteRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("AcceptJobInvitation", request, CloudJSONDataResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointCreateUpdateJobCrewNote(CloudJSONDataRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("CreateUpdateJobCrewNote", request, CloudJSONDataResponse.class);
  }

  public CloudJSONDataResponse apiV3EndpointGetJobCrewNotes(CloudJSONDataRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("GetJobCrewNotes", request, CloudJSONDataResponse.class);
  }

  public CloudResponse apiV3EndpointRemoveJob(CloudJobRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("RemoveJob", request, CloudResponse.class);
  }

  public CloudResponse apiV3EndpointRegisterForGCM(CloudRegisterForGCMRequest request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("RegisterForGCM", request, CloudResponse.class);
  }

  public CloudCreateUpdateJobResponse apiV3EndpointCreateUpdateJob(CloudCreateUpdateJobRequestV3 request) throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    return post("CreateUpdateJob", request, CloudCreateUpdateJobResponse.class);
  }

  /**
   * Sends one operation and reads its answer. An answer that is not 2xx, or one that does not
   * hold the response model, throws ApiException with the status code and the body.
   */
  private <T> T post(String operation, Object body, Class<T> responseType) throws TimeoutException, ApiException {
    // Declared outside the try so that finally can disconnect it. It stays null if building the
    // URL fails, and that MalformedURLException is caught below as an IOException.
    HttpURLConnection con = null;
    try {
      // basePath comes without a trailing slash, as AppConstants.getCloudUrl gives it; with one,
      // the path would hold a double slash.
      con = (HttpURLConnection) new URL(basePath + "/api/v3/" + operation).openConnection();
      con.setConnectTimeout(TIMEOUT_MILLIS);
      con.setReadTimeout(TIMEOUT_MILLIS);
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type", "application/json");
      if (accessToken != null) {
        con.setRequestProperty("Authorization", "Bearer " + accessToken);
      }
      // Getting the output stream makes the connection, and writing and closing it sends the body.
      // getResponseCode below then waits for the answer.
      OutputStream out = con.getOutputStream();
      // Encoded as UTF-8 explicitly, so non-ASCII text is sent the same way on every device.
      out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
      out.close();

      int code = con.getResponseCode();
      // Any 2xx counts as success. For other codes the body comes from getErrorStream, which can
      // be null, in which case read returns an empty string. A 204 with no body passes this check,
      // but Gson then yields null, so it still ends in ApiException.
      boolean ok = code >= 200 && code < 300;
      String text = read(ok ? con.getInputStream() : con.getErrorStream());
      if (!ok) {
        throw new ApiException(text);
      }
      T result;
      // A body that is not JSON of the right shape is treated like an empty one: both leave result
      // null and end in ApiException carrying the raw text.
      try {
        result = GSON.fromJson(text, responseType);
      } catch (JsonParseException e) {
        result = null;
      }
      if (result == null) {
        throw new ApiException(text);
      }
      return result;
    } catch (SocketTimeoutException e) {
      TimeoutException timeout = new TimeoutException(e.getMessage());
      timeout.initCause(e);
      throw timeout;
    } catch (IOException e) {
      // Other I/O failures, such as no network or a refused connection, use the exception's
      // toString, class name included, as the message.
      ApiException apiException = new ApiException(e.toString());
      apiException.initCause(e);
      throw apiException;
    } finally {
      // Runs on every path, including the exceptions thrown above, so each call ends its
      // connection.
      if (con != null) {
        con.disconnect();
      }
    }
  }

  /**
   * Reads the whole stream in 8 KB chunks and decodes it as UTF-8, whatever charset the answer
   * declares. The stream is closed even when a read fails, and a null stream gives an empty
   * string.
   */
  private static String read(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
      return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      in.close();
    }
  }
}
