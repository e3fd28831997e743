/*
 * Compares each static int field in R's nested classes, except styleable and attr, with the
 * resource table Robolectric loads for the app package. A field passes when its name looks up to
 * its own value and that value looks back up to its package-qualified name. All failures are
 * collected so one run reports every one of them.
 */
package com.renrazo;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import com.jalrodex.tpocourse.R;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the table defines sits at the number the hand-kept R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private static final String PKG = "com.jalrodex.tpocourse";

    @Test
    public void definedNamesHaveTheirRJavaIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> bad = new ArrayList<>();
        int found = 0;
        for (Class<?> c : R.class.getDeclaredClasses()) {
            String type = c.getSimpleName();
            if (type.equals("styleable") || type.equals("attr")) continue;
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                int want = f.getInt(null);
                int got = res.getIdentifier(f.getName(), type, PKG);
                // A zero id means the table has no such name, so the field is skipped and not
                // counted.
                if (got == 0) continue;
                found++;
                String name;
                try {
                    name = res.getResourceName(want);
                } catch (Resources.NotFoundException e) {
                    name = null;
                }
                // Both directions are checked: if R gives 0x7f020001 but the table maps the name
                // to 0x7f020002, or the id resolves to another name, the field is recorded.
                if (got != want || !(PKG + ":" + type + "/" + f.getName()).equals(name)) {
                    bad.add(type + "/" + f.getName() + " R.java=0x" + Integer.toHexString(want)
                            + " table=0x" + Integer.toHexString(got) + " name at R.java id=" + name);
                }
            }
        }
        // Requiring at least 100 matched names stops a table that failed to load from passing with
        // nothing checked.
        assertTrue("only " + found + " names found in the resource table", found >= 100);
        assertTrue(bad.size() + " mismatches: " + bad, bad.isEmpty());
    }
}
