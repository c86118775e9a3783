package software.pritanor.dravevan.licensing.offline.certificate;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link CertificateVerifier} interface implementation
 */
@EqualsAndHashCode
@RequiredArgsConstructor
public class CertificateVerifierImpl implements CertificateVerifier {

    private static final Logger log = LoggerFactory.getLogger(CertificateVerifierImpl.class);

    /**
     * X1 Root certificate location
     */
    private static String X1_ROOT = "cert/CA_Root_X1.crt";

    /**
     * L1 Licensing Authority certificate location
     */
    private static String L1_LICENSING_AUTHORITY = "cert/Licensing_Authority_L1.crt";

    /**
     * L1 CRL location
     */
    private static String L1_CRL = "cert/L1_CRL.pem";

    /**
     * X1 Root serial number for verification
     */
    private static BigInteger X1_ROOT_SERIAL = new BigInteger("115C28CB54A1EC49", 16);

    /**
     * X1 Root organization name
     */
    private static String X1_ROOT_ISSUER_ORGANIZATION_NAME = "O=Example Vendor Ltd.";

    /**
     * X1 Root common name for verification
     */
    private static String X1_ROOT_ISSUER_COMMON_NAME = "CN=Example Vendor Root X1";

    /**
     * X1 Root certificate hash for SHA-256
     */
    private static byte[] X1_ROOT_HASH = new byte[] {
            (byte) -58, (byte) -115, (byte) -42, (byte) -63, (byte) 112,
            (byte) -64, (byte) -65,  (byte) -5,  (byte) -35, (byte)   7,
            (byte)  93, (byte) 0,    (byte) 127, (byte)  35, (byte)  -4,
            (byte) 118, (byte) 17,   (byte) 12,  (byte)  16, (byte)  84,
            (byte)  24, (byte) -80,  (byte) -25, (byte)  40, (byte)  80,
            (byte) -85, (byte) -69,  (byte) -99, (byte)  30, (byte)  38,
            (byte) -49, (byte) -105
    };

    /**
     * Instance of ServerTimeProvider implementation
     */
    @NonNull
    private final ServerTimeProvider serverTimeProvider;

    /**
     * Instance of BuildTimeProvider implementation
     */
    @NonNull
    private final BuildTimeProvider buildTimeProvider;

    /**
     * Steps run in trust order and stop at the first failure. The bundled root is pinned by hash,
     * serial and names before its key is used. L1 is checked against the root, the CRL against L1,
     * and only then the user file against L1. Reordering would let a key or CRL be used before it
     * has itself been checked.
     */
    @Override
    public void verify(@NonNull String file) throws CertificateVerificationException {
        // Certificate validity is checked against the JVM clock by checkValidity, while the two
        // final time checks use the server time provider. All three must pass.
        log.debug("Verifying user license key '{}'", file);

        //verification logic
        //X1 Root phase
        //load internal X1 Root certificate
        X509Certificate x1RootCert = this.loadInternalCert(X1_ROOT);

        //test hash
        this.verifyCertHash(x1RootCert);

        //test serial
        this.verifyCertSerial(x1RootCert);

        //test organization name
        this.verifyCertOrganizationName(x1RootCert);

        //test common name
        this.verifyCertCommonName(x1RootCert);


        //L1 Licensing authority phase

        //verify L1 Licensing Authority cert signature
        X509Certificate l1LicensingCert = this.loadInternalCert(L1_LICENSING_AUTHORITY);
        // Passing true maps a failure to the generic error type, because this certificate is
        // bundled with the app rather than supplied by the user.
        this.verifySigned(l1LicensingCert, x1RootCert.getPublicKey(), true);

        //load L1 CRL
        X509CRL crl = this.loadCRL();

        //verify CRL signature
        this.verifySigned(crl, l1LicensingCert.getPublicKey());


        //License key phase

        //validate user license key signature
        X509Certificate userCert = this.loadUserCert(file);
        // Passing false gives the user a dedicated signature error for their own file.
        this.verifySigned(userCert, l1LicensingCert.getPublicKey(), false);

        //verify that license is not revoked
        this.verifyRevocation(userCert, crl);

        //verify that license is valid
        this.verifyCertValidity(userCert);

        //verify that server time is after app build time
        this.verifyServerTimeIsAfterAppBuild();

        //verify that server time is after L1 Licensing Authority notBefore
        this.verifyServerTimeIsAfterL1NotBefore(l1LicensingCert);
    }

    /**
     * Verifies if root certificate hash is correct.
     *
     * @param cert to calculate hash from
     * @throws CertificateVerificationException when verification fails
     */
    private void verifyCertHash(X509Certificate cert) throws CertificateVerificationException {
        log.debug("Verifying license key hash");

        byte[] encodedHash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest covers the full DER encoding of the certificate. Any byte change to the
            // bundled root file fails the comparison below, even one that leaves the serial and
            // names intact.
            encodedHash = digest.digest(cert.getEncoded());
        } catch(NoSuchAlgorithmException | CertificateEncodingException e) {
            log.warn("License key hash verification failed", e);
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }

        //verify array equality
        boolean hashEquals = Arrays.equals(encodedHash, X1_ROOT_HASH);
        if (!hashEquals) {
            log.warn("License key hash verification failed, hash mismatch");
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Verifies if root certificate serial number is correct.
     *
     * @param cert to get serial number from
     * @throws CertificateVerificationException when verification fails
     */
    private void verifyCertSerial(X509Certificate cert) throws CertificateVerificationException {
        log.debug("Verifying license key serial number");

        // Compared as a numeric value, so the hex form of the constant only has to denote the same
        // number.
        boolean serialEquals = X1_ROOT_SERIAL.equals(cert.getSerialNumber());
        if(!serialEquals) {
            log.warn("License key serial number verification failed, serial number mismatch");
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Verifies if root certificate organization name is correct.
     *
     * @param cert to get organization name from
     * @throws CertificateVerificationException when verification fails
     */
    private void verifyCertOrganizationName(X509Certificate cert) throws CertificateVerificationException {
        log.debug("Verifying license key organization name");

        // Substring test on the RFC 2253 string form of the name, so other attributes around the
        // expected value still match. Subject and issuer must both contain it, which holds for a
        // self-issued root.
        boolean subjectContains = cert.getSubjectX500Principal().getName().contains(X1_ROOT_ISSUER_ORGANIZATION_NAME);
        if(!subjectContains) {
            log.warn("License key subject organization name verification failed, organization name mismatch");
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }

        boolean issuerContains = cert.getIssuerX500Principal().getName().contains(X1_ROOT_ISSUER_ORGANIZATION_NAME);
        if(!issuerContains) {
            log.warn("License key issuer organization name verification failed, organization name mismatch");
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Verifies if root certificate common name is correct.
     *
     * @param cert to get common name from
     * @throws CertificateVerificationException when verification fails
     */
    private void verifyCertCommonName(X509Certificate cert) throws CertificateVerificationException {
        log.debug("Verifying license key common name");

        // Same substring rule as the organization check, applied to the common name.
        boolean subjectContains = cert.getSubjectX500Principal().getName().contains(X1_ROOT_ISSUER_COMMON_NAME);
        if(!subjectContains) {
            log.warn("License key subject common name verification failed, common name mismatch");
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }

        boolean issuerContains = cert.getIssuerX500Principal().getName().contains(X1_ROOT_ISSUER_COMMON_NAME);
        if(!issuerContains) {
            log.warn("License key issuer common name verification failed, common name mismatch");
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Verifies if crl signature is valid
     *
     * @param crl {@link X509CRL} object to verify
     * @param publicKey used to verify crl signature
     * @throws CertificateVerificationException when verification fails
     */
    private void verifySigned(X509CRL crl, PublicKey publicKey) throws CertificateVerificationException {
        log.debug("Verifying CRL signature");
        try {
            // Must pass before the CRL is used for the revocation check. Otherwise an unsigned or
            // altered list could decide whether a license counts as revoked.
            crl.verify(publicKey);
        } catch(CRLException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
            log.warn("CRL signature verification failed", e);
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Verifies if certificate signature is valid
     *
     * @param certToVerify {@link X509Certificate} object to verify
     * @param publicKey used to verify the certificate
     * @param internal flag indicating if the certificate was loaded internally
     * @throws CertificateVerificationException when verification fails
     */
    private void verifySigned(X509Certificate certToVerify, PublicKey publicKey, boolean internal) throws CertificateVerificationException {
        log.debug("Verifying license key signature, internal '{}'", internal);
        try {
            certToVerify.verify(publicKey);
        } catch(CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
            log.warn("License key signature verification failed", e);

            if(internal) {
                //throw exception with generic error code if verification failed for certificate that was loaded internally
                throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
            } else {
                //throw exception with dedicated error code if verification failed for certificate that was loaded from user defined file
                throw new CertificateVerificationException(ECommonErrorType.LIC_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED);
            }
        }
    }

    /**
     * Verifies that license key is not revoked, throws exception when revoked
     *
     * @param cert to check revocation
     * @param crl to check for revocation
     * @throws CertificateVerificationException when license key is revoked
     */
    private void verifyRevocation(X509Certificate cert, CRL crl) throws CertificateVerificationException {
        log.debug("Verifying license key revocation");
        // Relies on a CRL whose signature has already passed against the L1 key.
        boolean revoked = crl.isRevoked(cert);
        if(revoked) {
            log.warn("License key is revoked");
            throw new CertificateVerificationException(ECommonErrorType.LIC_CERTIFICATE_REVOKED);
        }
    }

    /**
     * Verify (throws exception when false) license key validity, using X509Certificate#checkValidity()
     *
     * @param cert to verify
     * @throws CertificateVerificationException when validation fails
     */
    private void verifyCertValidity(X509Certificate cert) throws CertificateVerificationException {
        log.debug("Verifying license key validity");
        try {
            // checkValidity compares notBefore and notAfter with the JVM's current time, not with
            // the server time provider. A key outside its window fails here even if the later time
            // checks would pass.
            cert.checkValidity();
        } catch(CertificateExpiredException | CertificateNotYetValidException e) {
            log.warn("License key is not valid");
            throw new CertificateVerificationException(ECommonErrorType.LIC_CERTIFICATE_VALIDITY_VERIFICATION_FAILED);
        }
    }

    /**
     * Verify if server time is after app build time
     *
     * @throws CertificateVerificationException when server time is before app build time
     */
    private void verifyServerTimeIsAfterAppBuild() throws CertificateVerificationException {
        log.debug("Verifying server time against app build time");
        // isBefore is strict, so a server time equal to the build time passes.
        boolean before = this.serverTimeProvider.getServerTime().isBefore(this.buildTimeProvider.getBuildTime());
        if(before) {
            log.warn("Server time is before app build time");
            throw new CertificateVerificationException(ECommonErrorType.LIC_CERTIFICATE_SERVER_TIME_BEFORE_APP_BUILD_TIME);
        }
    }

    /**
     * Verify if server time is after L1 Licensing Authority certificate's notBefore()
     *
     * @param cert build with notBefore date
     * @throws CertificateVerificationException when server time is before notBefore date
     */
    private void verifyServerTimeIsAfterL1NotBefore(X509Certificate cert) throws CertificateVerificationException {
        log.debug("Verifying server time against license key notBefore");
        // Uses the bundled L1 certificate's notBefore, not the user key's. A server time equal to
        // it passes.
        boolean before = this.serverTimeProvider.getServerTime().isBefore(cert.getNotBefore().toInstant());
        if(before) {
            log.warn("Server time is before app build time");
            throw new CertificateVerificationException(ECommonErrorType.LIC_CERTIFICATE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME);
        }
    }

    /**
     * Loads L1 Licensing Authority CRL from internal resources
     *
     * @return {@link X509CRL} object parsed from PEM file
     * @throws CertificateVerificationException when loading fails
     */
    private X509CRL loadCRL() throws CertificateVerificationException {
        // Read from the classpath. Any read or parse failure gets the generic error type because
        // the file ships with the app.
        try(InputStream in = this.getClass().getClassLoader().getResourceAsStream(L1_CRL)) {
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            // An X.509 certificate factory produces X509CRL objects, so the cast holds for a
            // parsed CRL.
            return (X509CRL) fact.generateCRL(in);
        } catch(IOException | CRLException | CertificateException e) {
            log.warn("Loading CRL failed", e);
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Loads certificate from internal resources
     *
     * @param file location of certificate
     * @return {@link X509Certificate} object parsed from PEM certificate
     * @throws CertificateVerificationException when loading fails
     */
    private X509Certificate loadInternalCert(String file) throws CertificateVerificationException {
        log.debug("Loading internal license key file '{}'", file);
        // Same classpath loading as the CRL, and failures likewise get the generic error type.
        try(InputStream in = this.getClass().getClassLoader().getResourceAsStream(file)) {
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            return (X509Certificate) fact.generateCertificate(in);
        } catch(IOException | CertificateException e) {
            log.warn("Loading internal license key failed", e);
            throw new CertificateVerificationException(ECommonErrorType.LIC_GEN_OPERATION_FAILED);
        }
    }

    /**
     * Loads certificate from custom file path
     *
     * @param file location of certificate
     * @return {@link X509Certificate} object parsed from PEM certificate
     * @throws CertificateVerificationException when loading fails
     */
    private X509Certificate loadUserCert(String file) throws CertificateVerificationException {
        log.debug("Loading user license key file '{}'", file);
        // The path comes straight from the caller. InvalidPathException covers strings that cannot
        // form a path. Every failure here maps to the loading error type, so the user sees a
        // problem with their file rather than a generic one.
        try(InputStream in = Files.newInputStream(Paths.get(file))) {
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            return (X509Certificate) fact.generateCertificate(in);
        } catch(IOException | InvalidPathException | CertificateException e) {
            log.warn("Loading user license key failed", e);
            throw new CertificateVerificationException(ECommonErrorType.LIC_CERTIFICATE_LOADING_FAILED);
        }
    }

}
