package libparts;

import static org.junit.Assert.*;

import app.files.FileUtils;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import net.ralmero.adapter.DelegatingSocketAdapter;
import net.ralmero.adapter.ReflectiveSocketAdapter;
import net.ralmero.adapter.SocketAdapter;
import okhttp3.Protocol;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryPartsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void deleteRecursivelyAndReadText() throws Exception {
        File root = tmp.newFolder("root");
        File text = new File(root, "a/b/c.txt");
        text.getParentFile().mkdirs();
        Files.write(text.toPath(), "ol\u00e1 \u4f60\u597d".getBytes(StandardCharsets.UTF_8));
        assertEquals("ol\u00e1 \u4f60\u597d", FileUtils.readText(text));
        FileUtils.deleteRecursively(root);
        assertFalse(root.exists());
        FileUtils.deleteRecursively(root); // a missing path is fine
        assertThrows(FileNotFoundException.class, () -> FileUtils.readText(text));
    }

    /** A socket class with the ALPN methods; the peer picks the first protocol offered. */
    public static class AlpnSocket extends SSLSocket {
        public boolean tickets; public String host; public byte[] alpn;
        public void setUseSessionTickets(boolean on) { tickets = on; }
        public void setHostname(String name) { host = name; }
        public void setAlpnProtocols(byte[] protocols) { alpn = protocols; }
        public byte[] getAlpnSelectedProtocol() { return alpn == null ? null : Arrays.copyOfRange(alpn, 1, 1 + alpn[0]); }
        @Override public String[] getSupportedCipherSuites() { return null; }
        @Override public String[] getEnabledCipherSuites() { return null; }
        @Override public void setEnabledCipherSuites(String[] s) {}
        @Override public String[] getSupportedProtocols() { return null; }
        @Override public String[] getEnabledProtocols() { return null; }
        @Override public void setEnabledProtocols(String[] s) {}
        @Override public javax.net.ssl.SSLSession getSession() { return null; }
        @Override public void addHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener l) {}
        @Override public void removeHandshakeCompletedListener(javax.net.ssl.HandshakeCompletedListener l) {}
        @Override public void startHandshake() {}
        @Override public void setUseClientMode(boolean b) {}
        @Override public boolean getUseClientMode() { return true; }
        @Override public void setNeedClientAuth(boolean b) {}
        @Override public boolean getNeedClientAuth() { return false; }
        @Override public void setWantClientAuth(boolean b) {}
        @Override public boolean getWantClientAuth() { return false; }
        @Override public void setEnableSessionCreation(boolean b) {}
        @Override public boolean getEnableSessionCreation() { return true; }
    }

    @Test public void socketAdaptersConfigureAlpn() throws Exception {
        int[] created = {0};
        SocketAdapter adapter = new DelegatingSocketAdapter(new DelegatingSocketAdapter.DelegateFactory() {
            public boolean matchesSocket(SSLSocket s) { return s instanceof AlpnSocket; }
            public SocketAdapter createAdapter(SSLSocket s) { created[0]++; return new ReflectiveSocketAdapter(s.getClass()); }
        });
        assertNull(adapter.getSelectedProtocol((SSLSocket) SSLSocketFactory.getDefault().createSocket()));
        AlpnSocket first = new AlpnSocket(), second = new AlpnSocket();
        adapter.configureProtocols(first, "example.org", Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        adapter.configureProtocols(second, null, Arrays.asList(Protocol.HTTP_1_1));
        assertEquals("\u0002h2\u0008http/1.1", new String(first.alpn, StandardCharsets.US_ASCII));
        assertTrue(first.tickets);
        assertEquals("example.org", first.host);
        assertEquals("h2", adapter.getSelectedProtocol(first));
        assertEquals("http/1.1", adapter.getSelectedProtocol(second));
        assertNull(second.host);
        assertEquals(1, created[0]);
    }
}
