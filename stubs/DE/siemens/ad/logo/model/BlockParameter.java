// Stand-in for the host editor's class: a block's parameter, shown as one "Name = value" line per value.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class BlockParameter implements Serializable {

    private boolean fRem;

    public void setRemanence(boolean remanence) {
        fRem = remanence;
    }

    // The values are the fields of the parameter's classes, named without their "f"
    public String getParameterText() {
        StringBuilder text = new StringBuilder();
        for (Class c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (value instanceof Boolean) value = (Boolean) value ? "on" : "off";
                if (value instanceof Object[]) value = Arrays.toString((Object[]) value);
                text.append(field.getName().substring(1)).append(" = ").append(value).append('\n');
            }
        }
        return text.toString();
    }

    public String toString() {
        return getParameterText();
    }
}
