/*
 * Supplies OkHttp's platform hooks for TLS on Android through android.net.ssl.SSLSockets and
 * standard SSLParameters. configureTlsExtensions turns on session tickets and sets the ALPN
 * protocol list before the handshake, and getSelectedProtocol reads the negotiated result
 * afterwards.
 */
package app.tls;

import android.net.ssl.SSLSockets;

import okhttp3.internal.platform.Platform;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketPlatform extends Platform {
   public AndroidSocketPlatform(Class sslParametersClass, Method method, Method method1, Method method2, Method method3) {
      super();
   }

   @Override
   public final void configureTlsExtensions(SSLSocket socket, String hostname, List protocols) throws IOException {
      try {
         // Session tickets are enabled only for sockets that SSLSockets accepts; other sockets
         // still get the ALPN list.
         if (SSLSockets.isSupportedSocket(socket)) {
            SSLSockets.setUseSessionTickets(socket, true);
         }

         SSLParameters sslParameters = socket.getSSLParameters();
         List alpnList = Platform.alpnProtocolNames(protocols);
         int size = alpnList.size();
         String[] names = (String[])alpnList.toArray(new String[size]);
         sslParameters.setApplicationProtocols(names);
         socket.setSSLParameters(sslParameters);
      } catch (IllegalArgumentException e) {
         // An IllegalArgumentException from the platform is rethrown as IOException, so it follows
         // the caller's normal connection-failure path.
         throw new IOException("Android internal error", e);
      }
   }

   @Override
   public final String getSelectedProtocol(SSLSocket socket) {
      // Null and the empty string both become null, so callers test a single value for "no
      // protocol negotiated".
      String applicationProtocol = socket.getApplicationProtocol();
      String selected;
      if (applicationProtocol != null && !applicationProtocol.isEmpty()) {
         selected = applicationProtocol;
      } else {
         selected = null;
      }

      return selected;
   }
}
