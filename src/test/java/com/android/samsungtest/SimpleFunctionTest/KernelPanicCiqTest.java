package com.android.samsungtest.SimpleFunctionTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.samsungtest.TestHost;
import com.carrieriq.iqagent.client.metrics.hw.HW08;
import com.carrieriq.iqagent.client.metrics.hw.HW09;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.carrieriq.IQAgent;

/**
 * panicParsing reads the real /data. Where /data is missing the test makes it, and it removes
 * everything it made; that needs root (as on this host) or a writable /data.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelPanicCiqTest {
    private final File data = new File("/data");
    private final File panicDir = new File("/data/panic");
    private final File crash = new File("/data/KERNEL_PANIC_test");
    private final File kept = new File("/data/panic/KERNEL_PANIC_test");
    private boolean madeData;
    private boolean madePanicDir;
    private int crashLength;

    @Before
    public void setUp() throws IOException {
        IQAgent.getDefault().reset();
        madeData = !data.exists();
        assertTrue("cannot make /data", data.isDirectory() || data.mkdir());
        madePanicDir = !panicDir.exists();
        StringBuilder dump = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dump.append("kernel log line ").append(i).append('\n');
        }
        dump.append("pc : [<c0123456>]    lr : [<c0234567>]    psr: 60000013\n")
                .append("sp : c1234568  ip : c0345678  fp : c1234abc\n")
                .append("r10: 0000000a  r9 : 00000009  r8 : 00000008\n")
                .append("r7 : 00000007  r6 : 00000006  r5 : 00000005  r4 : 00000004\n")
                .append("r3 : 00000003  r2 : 00000002  r1 : 00000001  r0 : c0ffee00\n")
                .append("Flags: nZCv  IRQs off  FIQs on  Mode SVC_32  ISA ARM  Segment kernel\n")
                .append("Control: 10c5387d  Table: 20004059  DAC: 00000015\n")
                .append("Process sh (pid: 123, stack limit = 0xc12342f0)\n")
                .append("Stack: (0xc1234568 to 0xc1236000)\n")
                .append("4560:                   00000000 00000000 c1234600 c0123456 00000001 00000002\n");
        for (int line = 0; line < 8; line++) {
            dump.append(String.format("%04x:", 0x4580 + line * 0x20));
            for (int word = 0; word < 8; word++) {
                dump.append(String.format(" %08x", 0xe1a00000 + line * 8 + word));
            }
            dump.append('\n');
        }
        try (FileWriter out = new FileWriter(crash)) {
            out.write(dump.toString());
        }
        crashLength = dump.length();
    }

    @After
    public void tearDown() {
        crash.delete();
        kept.delete();
        if (madePanicDir) {
            panicDir.delete();
        }
        if (madeData) {
            data.delete();
        }
    }

    @Test
    public void agentStartForwardsTheCrashFileRegistersAsHw08AndHw09() {
        TestHost.broadcast(RuntimeEnvironment.getApplication(), new Intent("com.carrieriq.iqagent.SERVICE_STARTED"));
        List<Object> metrics = IQAgent.getDefault().getMetrics();
        assertEquals(2, metrics.size());
        HW08 hw08 = (HW08) metrics.get(0);
        assertArrayEquals(new int[] {0xc0ffee00, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
                new int[] {hw08.dwR0, hw08.dwR1, hw08.dwR2, hw08.dwR3, hw08.dwR4, hw08.dwR5, hw08.dwR6,
                        hw08.dwR7, hw08.dwR8, hw08.dwR9, hw08.dwR10});
        HW09 hw09 = (HW09) metrics.get(1);
        assertArrayEquals(new byte[] {0x00, 0x00, (byte) 0xa0, (byte) 0xe1, 0x01, 0x00, (byte) 0xa0, (byte) 0xe1},
                Arrays.copyOf(hw09.ucInclStackData, 8));
        assertArrayEquals(new byte[] {0x3f, 0x00, (byte) 0xa0, (byte) 0xe1}, Arrays.copyOfRange(hw09.ucInclStackData, 252, 256));
        assertEquals(0x60000013, hw08.dwCpsr);
        assertArrayEquals(new int[] {0xc1234568, 0xc1236000, 0xc1234560},
                new int[] {hw09.dwStackPtrAddr, hw09.dwStackLimitAddr, hw09.dwInclStackDataAddr});
        assertFalse(crash.exists());
        assertEquals(crashLength, kept.length());
    }

    @Test
    public void aCrashFileThatCannotBeCopiedStays() {
        assertTrue(kept.mkdirs()); // a folder in the way: the copy cannot be written
        TestHost.broadcast(RuntimeEnvironment.getApplication(), new Intent("com.carrieriq.iqagent.SERVICE_STARTED"));
        assertEquals(2, IQAgent.getDefault().getMetrics().size());
        assertTrue(crash.exists());
    }

    /** A /proc crashinfo record; a pipe stands in for /proc, which does not empty it when opened for writing. */
    @Test
    public void crashinfoStackLinesOverrunningTheBufferStillGiveARecord() throws Exception {
        File pipe = new File(System.getProperty("java.io.tmpdir"), "crashinfo" + System.nanoTime());
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        StringBuilder record = new StringBuilder("crash\n@ Registers\n r0: c0123456\n@ Task Info\n Name: init\n Stack data\n");
        for (int line = 0; line < 8; line++) { // 72 digits a line: the 8th passes 512
            record.append(" 01234567 89abcdef 01234567 89abcdef 01234567 89abcdef 01234567 89abcdef 01234567\n");
        }
        Thread kernel = new Thread(() -> {
            try (FileWriter out = new FileWriter(pipe)) {
                out.write(record.append("====\n").toString());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        kernel.start();
        panicParsing parse = new panicParsing();
        try {
            assertEquals(1, parse.New_parseKernelpanicfile(pipe.getPath()));
            assertEquals('7', parse.iq_metric_HW09.ucInclStackData[511]);
        } finally {
            kernel.join();
            pipe.delete();
        }
    }
}
