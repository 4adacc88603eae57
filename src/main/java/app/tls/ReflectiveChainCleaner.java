/*
 * Cleans a certificate chain for OkHttp by calling a method obtained by reflection on a stored
 * target. The chain is passed as an X509Certificate array together with "RSA" and the hostname,
 * and the list the method produces is returned. Failures inside the target surface as
 * SSLPeerUnverifiedException.
 */
package app.tls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;

public final class ReflectiveChainCleaner extends CertificateChainCleaner {
   public final Object target;
   public final Method method;

   public ReflectiveChainCleaner(Method method, Object target) {
      this.target = target;
      this.method = method;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Every instance equals every other, whatever its target or method, and hashCode returns a
      // constant 0 to stay consistent with that.
      if (other instanceof ReflectiveChainCleaner) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final List clean(List chain, String hostname) {
      try {
         int size = chain.size();
         X509Certificate[] certificates = (X509Certificate[])chain.toArray(new X509Certificate[size]);
         Method cleanMethod = this.method;
         Object receiver = this.target;
         Object[] arguments = new Object[]{certificates, "RSA", hostname};
         List cleaned = (List)cleanMethod.invoke(receiver, arguments);
         return cleaned;
      } catch (InvocationTargetException e) {
         // The target's exception becomes the cause of an SSLPeerUnverifiedException, which is
         // thrown through sneakyThrow because clean declares no checked exceptions.
         SSLPeerUnverifiedException exception = new SSLPeerUnverifiedException(e.getMessage());
         exception.initCause(e);
         throw sneakyThrow(exception);
      } catch (IllegalAccessException e) {
         // IllegalAccessException means the reflected method cannot be called at all, so it is
         // reported as an AssertionError instead of a TLS failure.
         throw new AssertionError(e);
      }
   }

   @Override
   public final int hashCode() {
      return 0;
   }

   // Throws a checked exception from a method that does not declare it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so nothing is checked at runtime and the original
      // exception propagates unchanged; the RuntimeException return type only lets callers write
      // throw.
      throw (T) thrown;
   }
}
