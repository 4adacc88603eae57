/*
 * Finds the trusted root certificate that issued a given certificate by calling a reflected lookup
 * method on an X509TrustManager and unwrapping the TrustAnchor it returns. Equality and hashing
 * use both the trust manager and the method, so two indexes are equal when they query the same
 * manager through the same method.
 */
package app.tls;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.TrustRootIndex;

public final class ReflectiveTrustRootIndex implements TrustRootIndex {
   public final Method findByIssuerAndSignatureMethod;
   public final X509TrustManager trustManager;

   public ReflectiveTrustRootIndex(X509TrustManager trustManager, Method findByIssuerAndSignatureMethod) {
      this.findByIssuerAndSignatureMethod = findByIssuerAndSignatureMethod;
      this.trustManager = trustManager;
   }

   @Override
   public final X509Certificate findByIssuerAndSignature(X509Certificate certificate) {
      X509Certificate trusted = null;

      TrustAnchor anchor;
      try {
         Method lookup = this.findByIssuerAndSignatureMethod;
         Object receiver = this.trustManager;
         // The lookup returns a TrustAnchor or null; a null anchor leaves the result null, meaning
         // no trusted issuer was found.
         anchor = (TrustAnchor)lookup.invoke(receiver, certificate);
      } catch (IllegalAccessException e) {
         // Failing to access the method means the lookup cannot run at all, so it is reported as
         // an AssertionError.
         throw new AssertionError("unable to get issues and signature", e);
      } catch (InvocationTargetException e) {
         // An exception thrown inside the lookup counts as no match and returns null instead of
         // propagating.
         return trusted;
      }

      if (anchor != null) {
         trusted = anchor.getTrustedCert();
      }

      return trusted;
   }

   @Override
   public final boolean equals(Object other) {
      boolean same = true;
      boolean result;
      if (other == this) {
         result = same;
      } else {
         if (other instanceof ReflectiveTrustRootIndex) {
            ReflectiveTrustRootIndex index = (ReflectiveTrustRootIndex)other;
            X509TrustManager otherTrustManager = index.trustManager;
            X509TrustManager ownTrustManager = this.trustManager;
            if (ownTrustManager.equals(otherTrustManager)) {
               Method otherMethod = index.findByIssuerAndSignatureMethod;
               Method ownMethod = this.findByIssuerAndSignatureMethod;
               if (ownMethod.equals(otherMethod)) {
                  return same;
               }
            }
         }

         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      int trustManagerHash = this.trustManager.hashCode();
      int methodHash = this.findByIssuerAndSignatureMethod.hashCode();
      // Combines the same two fields that equals compares; a trust manager hash of 5 and a method
      // hash of 2 give 5 + 2 * 31 = 67.
      return trustManagerHash + methodHash * 31;
   }
}
