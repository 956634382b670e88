/*
 * Maps three elliptic curves over prime fields to the ids 0 to 2, and converts between those ids
 * and java.security ECParameterSpec objects through a PageLayout cache of curve constants.
 * getCurveSpec builds a spec from a cached layout's byte arrays. curveIdOf works in reverse: it
 * packs a spec's numbers into a new PageLayout and asks it for the matching id. curveIdByName
 * matches names case-insensitively. Instances hold order, cofactor and field modulus, and report
 * key size from the field modulus first.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

import text.StringDecoder;

public class EcCurveParams extends KeyAlgorithm {
   public BigInteger orderN = null;
   public BigInteger cofactorH = null;
   public BigInteger fieldModulus = null;
   public int curveId = -1;

   public EcCurveParams() {
      this.keySize = 3;
   }

   public static ECParameterSpec getCurveSpec(int id) {
      // Any id outside 0..2 becomes -1 before the lookup, and when the cache has no entry the
      // method throws CodedException 280.
      int index = -1;
      if(id == 0) {
         index = 0;
      } else if(id == 1) {
         index = 1;
      } else if(id == 2) {
         index = 2;
      }

      PageLayout layout;
      if((layout = (PageLayout)PageLayout.cache.get(index)) != null) {
         // Cached byte arrays are read as unsigned big-endian values; the curve seed is null and
         // layout.version is passed as the cofactor.
         EllipticCurve curve = new EllipticCurve(new ECFieldFp(new BigInteger(1, layout.modulus)), new BigInteger(1, layout.header),
               new BigInteger(1, layout.footer), null);
         return new ECParameterSpec(curve, new ECPoint(new BigInteger(1, layout.auxData1), new BigInteger(1, layout.auxData2)),
               new BigInteger(1, layout.auxData3), layout.version);
      }

      throw new CodedException(280, StringDecoder.decode(1197, ""));
   }

   public static int curveIdByName(String name) {
      if(name == null) {
         return -1;
      } else if(name.equalsIgnoreCase(StringDecoder.decodeText("", 119))) {
         return 0;
      } else if(name.equalsIgnoreCase(StringDecoder.decodeText("", 1003))) {
         return 1;
      } else {
         return name.equalsIgnoreCase(StringDecoder.decodeText("", 14))?2:-1;
      }
   }

   public static int curveIdOf(ECParameterSpec spec) {
      if(spec == null) {
         return -1;
      } else {
         EllipticCurve curve = spec.getCurve();
         int step;
         ECFieldFp field;
         if(Integer.parseInt("0") != 0) {
            step = 12;
            field = null;
         } else {
            field = (ECFieldFp)curve.getField();
            step = 11;
         }

         PageLayout layout;
         if(step != 0) {
            // p, a, b, the generator's coordinates and the order go into the same slots
            // getCurveSpec reads them from, with the curve seed last.
            layout = new PageLayout(toBytes(field.getP()), toBytes(spec.getCurve().getA()), toBytes(spec.getCurve().getB()),
                  toBytes(spec.getGenerator().getAffineX()), toBytes(spec.getGenerator().getAffineY()), toBytes(spec.getOrder()),
                  spec.getCurve().getSeed());
         } else {
            layout = null;
         }

         int id;
         // Only ids 0, 1 and 2 are passed through, and any other result becomes -1.
         if((id = layout.loadFromCache()) == 0) {
            return 0;
         } else if(id == 1) {
            return 1;
         } else {
            return id == 2?2:-1;
         }
      }
   }

   public static byte[] toBytes(BigInteger value) {
      return value == null?null:value.toByteArray();
   }

   @Override
   public int getKeySize() {
      // The field modulus's bit length comes first, then the order's, and 0 when neither is set.
      return this.fieldModulus != null?this.fieldModulus.bitLength():(this.orderN != null?this.orderN.bitLength():0);
   }
}
