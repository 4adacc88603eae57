/*
 * Acts as the InvocationHandler for a proxy that takes part in protocol negotiation, answering
 * each call by method name, return type and argument count. It reports support, hands out its
 * protocol list, picks a protocol from an offered list, and records either the protocol finally
 * chosen or that negotiation was unsupported. The results are kept in public fields for the caller
 * to read after the handshake.
 */
package app.tls;

import okhttp3.internal.Util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// Answers the reflective protocol negotiation calls with the configured protocols.
public final class ProtocolNegotiationHandler implements InvocationHandler {
   public boolean unsupported;
   public final List protocols;
   public String selectedProtocol;

   public ProtocolNegotiationHandler(ArrayList protocols) {
      this.protocols = protocols;
   }

   @Override
   public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
      String name = method.getName();
      Class returnType = method.getReturnType();
      // A proxy call with no arguments passes null, so an empty array is substituted and the
      // args.length tests below stay valid.
      if (args == null) {
         args = Util.EMPTY_STRING_ARRAY;
      }

      if (name.equals("supports") && boolean.class == returnType) {
         return Boolean.TRUE;
      }

      if (name.equals("unsupported") && void.class == returnType) {
         this.unsupported = true;
         return null;
      }

      boolean isProtocols = name.equals("protocols");
      List protocols = this.protocols;
      if (isProtocols && args.length == 0) {
         return protocols;
      }

      if ((name.equals("selectProtocol") || name.equals("select")) && String.class == returnType && args.length == 1) {
         Object offered = args[0];
         if (offered instanceof List) {
            List offeredList = (List)offered;
            int size = offeredList.size();

            // Picks the first offered protocol that is also in this handler's list, so the offered
            // order decides: offered [h2, http/1.1] with own [http/1.1] gives http/1.1. With no
            // match the first own protocol is used, and an empty own list makes get(0) throw
            // IndexOutOfBoundsException.
            for (int i = 0; i < size; ++i) {
               String protocol = (String)offeredList.get(i);
               if (protocols.contains(protocol)) {
                  this.selectedProtocol = protocol;
                  return protocol;
               }
            }

            return this.selectedProtocol = (String)protocols.get(0);
         }
      }

      if (!name.equals("protocolSelected") && !name.equals("selected") || args.length != 1) {
         // Any other call is invoked reflectively on this handler, which succeeds only for methods
         // whose declaring class this object is an instance of, such as those of Object.
         return method.invoke(this, args);
      }

      this.selectedProtocol = (String)args[0];
      return null;
   }
}
