package standin;

import android.content.Context;

import com.cyroza.PTCommonPlatform;
import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.PTRunConfig;

import org.robolectric.util.ReflectionHelpers;

/** For tests: the settings file's PT engine, pointed at a BI stand-in on a free port. */
public final class TestEngine {

    private TestEngine() {
    }

    /** Starts the BI stand-in and the engine, and waits for the engine's OPEN to arrive. */
    public static BiServer start(Context context, PTPlatform.PlatformInitCompleteCallback callback) throws Exception {
        PTRunConfig config = PTRunConfig.initFromXML(context);
        BiServer bi = BiServer.start(0, config.getAppKey(), config.getSecretKey());
        // Both addresses are set before init, so neither the main nor the backup BI leaves this
        // machine.
        ReflectionHelpers.setField(config, "biagent", "localhost:" + bi.getPort());
        ReflectionHelpers.setField(config, "biagent_backup", "localhost:" + bi.getPort());
        PTCommonPlatform.init(context);
        PTPlatform.init(config, callback);
        // Waits for the OPEN record, so that it arrives before any test starts waiting for its
        // own.
        bi.awaitRecords(1, 10000);
        return bi;
    }
}
