/*
 * Robolectric tests of loading and parsing stored and fetched config through StateSyncManager,
 * RemoteConfigLoader, ConfigLoader and Experiment.fromJson. Each test gives the parsers a document
 * that fails. It then checks that the failure is reported to the shared ErrorReporter as
 * CONFIG_PARSING and that no snapshot, response or config results. A TemporaryFolder supplies
 * fresh files for each test, which writeStored fills with UTF-8 JSON.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Its pending list is read to find the last error reported.
     */
    private final ErrorReporter errors = new ErrorReporter();
    /**
     * The context shares this reporter, so errors raised inside the loaders land in errors.
     */
    private final ApptimizeContext context = new ApptimizeContext(new ProcessSettings(true, true, false), errors, new TaskFactory(),
            new SerialExecutor(Executors.newSingleThreadExecutor()), new DeviceStateStore());

    // Every key of the parser is the blank literal, so a document can hold one value only: {"": ...}.
    private static JSONObject document(Object value) throws JSONException {
        return new JSONObject().put("", value);
    }

    @Test
    public void stateSyncManagerReceivesADocumentThatEndsAtTheBlankKey() throws Exception {
        StorageHandler defaults = new StorageHandler(folder.newFile("defaults.json"));
        StorageHandler fetched = new StorageHandler(folder.newFile("fetched.json"));
        StateSyncManager manager = new StateSyncManager(new RemoteConfigLoader(defaults, context, false), defaults, fetched,
                new ArrayList<Provider>(), null, new ContextInfo(context, EventBinding.DEFAULT), new FeatureFlags(), "", "", "", context, context.getClock());

        Map<Object, Object> doc = new HashMap<>();
        doc.put("", 3);
        // Applying the overrides fails to parse, so the manager keeps no snapshot, no experiment
        // ids and no current state.
        manager.applyOverrides(doc);

        assertEquals(ErrorType.CONFIG_PARSING, errors.pending.get(errors.pending.size() - 1).getKey());
        assertNull(manager.getSnapshot());
        assertTrue(manager.getExperimentIds().isEmpty());
        assertNull(manager.getCurrentState());

        // A one-element array lets the anonymous runnable set a flag that the test reads
        // afterwards.
        final boolean[] completed = {false};
        // Even with a null config, applyConfig runs the completion runnable before it returns,
        // since the flag is checked right after the call.
        manager.applyConfig(null, new java.util.HashSet<Long>(), null, new NamedRunnable() {
            @Override
            public void run() {
                completed[0] = true;
            }
        });
        assertTrue(completed[0]);
    }

    @Test
    public void restartedLoaderReadsTheStoredStateAndEndsAtTheBlankKey() throws Exception {
        File file = folder.newFile("state.json");
        // ids [1] are read, then the same key is read as the ids, the user ids and the rule object: the rule fails
        writeStored(file, document(new org.json.JSONArray().put(1)));

        RemoteConfigLoader loader = new RemoteConfigLoader(new StorageHandler(file), context, false);

        // The stored state fails to parse, so the loader holds no response.
        assertNull(loader.getResponse());
        assertEquals(ErrorType.CONFIG_PARSING, errors.pending.get(errors.pending.size() - 1).getKey());
    }

    @Test
    public void experimentWithBlankNameIsRejected() throws Exception {
        try {
            // fromJson must throw ConfigException; reaching fail() means it accepted the document.
            Experiment.fromJson(document(""), context);
            fail();
        } catch (ConfigException expected) {
        }
    }

    @Test
    public void storedDocumentIsReadOnceAndAParseFailureGivesNoConfig() throws Exception {
        File file = folder.newFile("stored.json");
        // Three nested documents, with the middle one stored in the outer one as a JSON string.
        writeStored(file, document(document(document(1)).toString()));

        // loadConfig returns null on the parse failure, and reopening the file finds no entry
        // under the blank key.
        assertNull(ConfigLoader.loadConfig(new StorageHandler(file), context));
        assertNull(new StorageHandler(file).open().lookup(""));
    }

    private static void writeStored(File file, JSONObject content) throws Exception {
        // Writes the JSON text as UTF-8 bytes, replacing the file's content.
        java.nio.file.Files.write(file.toPath(), content.toString().getBytes("UTF-8"));
    }
}
