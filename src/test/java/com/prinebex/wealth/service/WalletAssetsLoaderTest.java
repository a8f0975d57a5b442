/*
 * Loads wallet assets from the stub backend through WalletAssetsLoader and checks the summed
 * amounts and the message. load puts each callback result into a blocking queue and waits up to
 * ten seconds for one, so the test thread blocks until the loader answers.
 */
package com.prinebex.wealth.service;

import static org.junit.Assert.*;

import com.prinebex.wealth.backend.StubBackend;
import com.prinebex.wealth.bean.vo.WalletItem;
import com.vallalor.common.net.RequestTaskTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class WalletAssetsLoaderTest {
    private final WalletAssetsLoader loader = new WalletAssetsLoader(RuntimeEnvironment.getApplication());
    private final BlockingQueue<WalletItem> loaded = new LinkedBlockingQueue<>();

    private WalletItem load() throws Exception {
        StubBackend.start();
        loader.setCallback(loaded::add);
        loader.load();
        return loaded.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void loadSumsTheNineQueriesPerKindAndOverall() throws Exception {
        WalletItem w = load();
        double[] sums = {w.getAmoutDQ(), w.getAmoutHQ(), w.getIncomeHQ(), w.getAmoutJJ(), w.getAmoutYH(), w.getAmoutTotal()};
        // The overall total adds the four amounts but not the income: 25000 + 5000.5 + 12500 +
        // 6000 = 48500.5.
        assertArrayEquals(new double[]{25000, 5000.5, 19, 12500, 6000, 48500.5}, sums, 0.001);
        // DAYJJ holds no fund (PRD40146): no message
        assertNull(w.getMsg());
    }

    @Test
    public void aNetworkFailureSetsTheMessageAndCancelStopsTheCallback() throws Exception {
        // A load run through RequestTaskTest.offline must still return a result, now with the
        // incomplete-assets message set.
        assertEquals("因为系统升级，部分资产展示不完整", RequestTaskTest.offline(this::load).getMsg());
        loader.load();
        // Cancelling right after load must keep the callback from firing, so the queue stays empty
        // for 2 seconds.
        loader.cancelRequests();
        assertNull(loaded.poll(2, TimeUnit.SECONDS));
    }
}
