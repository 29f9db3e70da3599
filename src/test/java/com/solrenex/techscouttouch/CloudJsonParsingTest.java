package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;

import com.solrenex.techscouttouch.model.JobCrewNote;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudJsonParsingTest {
    @Test public void crewNoteTakesTheCloudNamesAndLeavesAbsentFieldsEmpty() throws Exception {
        JobCrewNote note = new JobCrewNote(new JSONObject(
                "{\"cloudKey\":\"n1\",\"jobUser\":\"u1\",\"jobUserName\":\"Ann\",\"text\":\"Bring cables\"}"));
        assertEquals("u1", note.jobUserKey);
        assertEquals("Ann", note.jobUserDisplayName);
        assertEquals("Bring cables", note.text);
        assertEquals("", note.updated);
    }
}
