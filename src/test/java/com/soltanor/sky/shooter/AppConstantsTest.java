/*
 * Checks that constants compiled into the app agree with files in the source tree: the parsed
 * manifest's permission, uses-permission and application icon attributes must equal
 * Manifest.permission.C2D_MESSAGE and fixed mipmap names, and every public field of R.mipmap and
 * R.drawable needs a matching PNG. The paths are relative, so both tests need the module root as
 * working directory.
 */
package com.soltanor.sky.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltanor.sky.shooter.resources.R;

import java.io.File;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** The names in Manifest.java and R.java stand in the app's manifest and resources. */
public class AppConstantsTest {
    /**
     * The factory is namespace aware, so getAttributeNS finds android: attributes only under this
     * URI, whatever prefix the file uses.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private static Element element(Element parent, String tag) {
        // Takes the first element with this tag at any depth; with none, item(0) is null and the
        // caller's getAttributeNS throws NullPointerException.
        return (Element) parent.getElementsByTagName(tag).item(0);
    }

    @Test
    public void manifestDeclaresAndUsesThePermissionAndNamesTheIcons() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element manifest = factory.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();

        Element permission = element(manifest, "permission");
        assertEquals(Manifest.permission.C2D_MESSAGE, permission.getAttributeNS(ANDROID, "name"));
        assertEquals("signature", permission.getAttributeNS(ANDROID, "protectionLevel"));
        assertEquals(Manifest.permission.C2D_MESSAGE, element(manifest, "uses-permission").getAttributeNS(ANDROID, "name"));
        Element application = element(manifest, "application");
        assertEquals("@mipmap/ic_launcher", application.getAttributeNS(ANDROID, "icon"));
        assertEquals("@mipmap/ic_launcher_round", application.getAttributeNS(ANDROID, "roundIcon"));
    }

    @Test
    public void everyIconInRHasItsResource() {
        for (Class<?> type : new Class<?>[]{R.mipmap.class, R.drawable.class}) {
            for (Field field : type.getFields()) {
                // The folder is the nested class's simple name, so a field named icon in
                // R.drawable must exist as src/main/res/drawable/icon.png; any resource that is
                // not a PNG fails.
                File resource = new File("src/main/res/" + type.getSimpleName(), field.getName() + ".png");
                assertTrue(resource + " exists", resource.isFile());
            }
        }
    }
}
