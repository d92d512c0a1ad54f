import com.brabeza.keylibrary.ActivationCode;
import com.brabeza.keylibrary.LicenseKey;
import com.brabeza.keylibrary.LicenseTypes;
import com.brabeza.keylibrary.Products;
import com.brabeza.keylibrary.WebActivationResult;
import com.brabeza.keylibrary.WebActivator;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Date;

/**
 * A caller of keylibrary: makes a license key, reads it back and tells what it allows, reads an
 * activation code when one is given, then activates the key on the service that the system
 * property keylibrary.activationUrl points at.
 */
public class KeyExample {
    public static void main(String[] args) {
        if (args.length < 6) {
            System.err.println("usage: KeyExample <name> <users> <products, comma-separated> "
                    + "<licence type> <expiry yyyy-MM-dd or never> <email> [activation code]");
            System.exit(2);
        }
        try {
            run(args);
        } catch (Exception e) {
            System.err.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void run(String[] args) throws Exception {
        String[] productNames = args[2].split(",");
        Products[] products = new Products[productNames.length];
        for (int i = 0; i < productNames.length; i++) products[i] = Products.valueOf(productNames[i].trim());
        Date expiration = args[4].equals("never") ? null
                : Date.from(LocalDate.parse(args[4]).atStartOfDay(ZoneOffset.UTC).toInstant());

        LicenseKey made = new LicenseKey(args[0], Integer.parseInt(args[1]), expiration, products,
                LicenseTypes.valueOf(args[3]));
        System.out.println("RawKey: " + made.RawKey);

        LicenseKey key = new LicenseKey(made.RawKey);
        System.out.println("Name: " + key.Name);
        System.out.println("NumUsers: " + key.NumUsers);
        System.out.println("Expiration: " + (key.Expiration == null ? "never" : key.Expiration.toInstant()));
        System.out.println("Products: " + Arrays.toString(key.Products));
        System.out.println("LicenseType: " + key.LicenseType);
        System.out.println("IsTrial: " + key.IsTrial() + ", IsSubscription: " + key.IsSubscription()
                + ", IsActivated: " + key.IsActivated() + ", IsFull: " + key.IsFull()
                + ", IsMaintenance: " + key.IsMaintenance() + ", CanOverwriteKey: " + key.CanOverwriteKey());

        if (args.length > 6) {
            ActivationCode code = new ActivationCode(args[6]);
            System.out.println("Code key name: " + code.LicenseKey.Name + ", Id: " + code.Id
                    + ", Email: " + code.Email + ", Expiration: " + code.Expiration.toInstant());
        }

        WebActivationResult result = new WebActivator().Activate(key.RawKey, key.Name, args[5]);
        System.out.println("RequestCompleted: " + result.RequestCompleted + ", ActivationFailed: "
                + result.ActivationFailed + ", ActivatedKey: " + result.ActivatedKey + ", ActivationId: "
                + result.ActivationId + ", ErrorCode: " + result.ErrorCode + ", ErrorMessage: " + result.ErrorMessage);
    }
}
