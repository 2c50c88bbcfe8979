/*
 * Robolectric tests on the data sources' addRecord. Saving a user, company, CAF or counts row
 * again returns the later record. Saving a stored ticket again keeps its id and returns the
 * changed fields.
 */
package cl.flame.boletas;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cl.flame.boletas.DataSource.DSCaf;
import cl.flame.boletas.DataSource.DSCompany;
import cl.flame.boletas.DataSource.DSCount;
import cl.flame.boletas.DataSource.DSTicket;
import cl.flame.boletas.DataSource.DSUser;
import cl.flame.boletas.Models.ModelCaf;
import cl.flame.boletas.Models.ModelCompany;
import cl.flame.boletas.Models.ModelCount;
import cl.flame.boletas.Models.ModelTicket;
import cl.flame.boletas.Models.ModelUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data sources' save-or-update rules that login, the dashboard and the tickets rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a 39 CAF in which rngD fills two positions, one of which the test reads back as
     * rng_a; the other fields are fixed.
     */
    private static ModelCaf caf(int id, String rngD) {
        return new ModelCaf(id, 1, "76.543.210-3", "COMERCIAL", "39", rngD, "100", rngD, "2026-12-01",
                "m", "e", "1", "SHA1withRSA", "f", "k", "null", "p", "1");
    }

    @Test
    public void savingAnotherUserCompanyOrCafReplacesTheStoredOne() {
        // Each addRecord returns the record it leaves stored; after a second save with another id,
        // that is the second record.
        DSUser users = new DSUser(app);
        users.addRecord(new ModelUser(1, "76.543.210-3", "ana", "Ana", "a", "a", "1"));
        ModelUser user = users.addRecord(new ModelUser(2, "76.543.210-3", "beto", "Beto", "b", "b", "1"));
        assertEquals(2, user.getM_id());
        assertEquals("beto", user.getM_login());

        DSCompany companies = new DSCompany(app);
        companies.addRecord(new ModelCompany(1, 1, "76.543.210-3", "UNO", "giro", "dir", "", "CONCEPCION", "1-9", "2026-01-01", "0", "2027-01-01", "1"));
        ModelCompany company = companies.addRecord(new ModelCompany(2, 2, "76.000.001-9", "DOS", "giro", "dir", "", "TALCA", "1-9", "2026-01-01", "0", "2027-01-01", "1"));
        assertEquals(2, company.getM_id());
        assertEquals("DOS", company.getM_title());

        DSCaf cafs = new DSCaf(app);
        cafs.addRecord(caf(1, "1"));
        ModelCaf renewed = cafs.addRecord(caf(2, "101"));
        assertEquals(2, renewed.getM_id());
        assertEquals("101", renewed.getM_rng_a());
    }

    @Test
    public void theCountsRowTakesTheLastRecord() {
        DSCount counts = new DSCount(app);
        counts.addRecord(new ModelCount(1, "1000", "2026-12-01 09:00:00"));

        // Id 1 is saved twice, and the later amount is what comes back.
        assertEquals("2500", counts.addRecord(new ModelCount(1, "2500", "2026-12-02 09:00:00")).getM_ammount_init());
    }

    @Test
    public void savingAStoredTicketAgainReturnsIt() {
        ModelTicket ticket = PrintScreensTest.storeTicket(app, "4", "", "1190", "0", "2026-12-01");
        // The status is changed and the ticket saved again; the same id comes back with the new
        // status.
        ticket.setM_status("2");

        ModelTicket saved = new DSTicket(app).addRecord(ticket);

        assertEquals(ticket.getM_id(), saved.getM_id());
        assertEquals("2", saved.getM_status());
    }
}
