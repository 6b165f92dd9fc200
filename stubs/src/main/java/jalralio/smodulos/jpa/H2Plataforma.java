// Stands in for the host application's database settings for H2 2.x: decimal columns that keep
// their fraction, booleans written as TRUE/FALSE (not 0/1) when a query is sent with its values
// inline, and no foreign keys, whose creation would be retried (and fail) on every later start.
package jalralio.smodulos.jpa;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.Hashtable;
import org.eclipse.persistence.internal.databaseaccess.FieldTypeDefinition;
import org.eclipse.persistence.platform.database.H2Platform;

public class H2Plataforma extends H2Platform {

    @Override
    protected Hashtable buildFieldTypes() {
        Hashtable t = super.buildFieldTypes();
        t.put(BigDecimal.class, new FieldTypeDefinition("DECIMAL", 19, 4));
        return t;
    }

    @Override
    protected void appendBoolean(Boolean b, Writer w) throws IOException {
        w.write(b ? "TRUE" : "FALSE");
    }

    @Override
    public boolean supportsForeignKeyConstraints() {
        return false;
    }
}
