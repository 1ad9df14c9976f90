/*
 * Loads compiled Jasper templates from the system class path under report/ and fills them either
 * from a Swing TableModel or from the JDBC connection unwrapped from an EntityManager. The result
 * is then shown in JasperViewer, exported to temp.pdf and opened, or exported as text and printed.
 * The show and print methods build the parameter map for one template and pick one of these
 * routes. Every connection route begins a transaction when none is active and rolls back only a
 * transaction it began itself, so a caller's open transaction is left as it was.
 */
package report;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

public class ReportLoader {

    /**
     * Fills the template from the rows of a table model; JRTableModelDataSource binds report
     * fields to the model's columns by column name. Passing false to viewReport keeps the
     * application running when the viewer window is closed.
     */
    private static void loadReport(String reportName, HashMap map, TableModel model) throws JRException {
        JasperReport jasperReport = (JasperReport) JRLoader
                .loadObject(
                ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));

        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
                new JRTableModelDataSource(model));
        JasperViewer.viewReport(jasperPrint, false);
    }

    /**
     * The same table-model route with an empty parameter map, which also names the JasperPrint
     * after the template.
     */
    public static void loadReport(String reportName, TableModel model) throws JRException {
        JasperReport jasperReport = (JasperReport) JRLoader
                .loadObject(
                ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));

        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, new HashMap(),
                new JRTableModelDataSource(model));
        jasperPrint.setName(reportName);
        JasperViewer.viewReport(jasperPrint, false);
    }

    /**
     * Fills the template over the connection unwrapped from the entity manager and shows it in the
     * viewer. The rollback in finally runs even when loading or filling throws.
     */
    private static void loadReport(String reportName, HashMap map, EntityManager entityManager) throws JRException {
        boolean beganTransaction = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            beganTransaction = true;
        }

        // This entry is written into the caller's own map, so templates can find their subreports
        // under the same class path prefix as the parent.
        map.put("SUBREPORT_DIR", "report/");

        try {
            JasperReport jasperReport = (JasperReport) JRLoader
                    .loadObject(
                    ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));

            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
                    entityManager.unwrap(java.sql.Connection.class));
            JasperViewer.viewReport(jasperPrint, false);
        } finally {
            if (beganTransaction) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Writes the filled report to temp.pdf in the working directory and asks the operating system
     * to open it; each call overwrites the file left by the last one.
     */
    private static void loadReportAsPDF(String reportName, HashMap map, TableModel model) throws JRException {
        JasperReport jasperReport = (JasperReport) JRLoader
                .loadObject(
                ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));

        JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
                new JRTableModelDataSource(model));

        JasperExportManager.exportReportToPdfFile(jasperPrint, "temp.pdf");
        try {
            if (System.getProperty("os.name").contains("Windows")) {
                new ProcessBuilder("cmd", "/c start temp.pdf").start();
            } else {
                Desktop.getDesktop().open(new File("temp.pdf"));
            }
        } catch (IOException ex) {
            // Only the message is read and dropped, so a viewer that fails to start leaves the PDF
            // on disk and the user sees nothing.
            ex.getMessage();
        }
    }

    /**
     * The connection-backed PDF route, with the same transaction handling as loadReport; it adds
     * no SUBREPORT_DIR entry, so the map is used exactly as the caller built it.
     */
    private static void loadReportAsPDF(String reportName, HashMap map, EntityManager entityManager) throws JRException {
        boolean beganTransaction = false;
        if (!entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().begin();
            beganTransaction = true;
        }

        try {
            JasperReport jasperReport = (JasperReport) JRLoader
                    .loadObject(
                    ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));

            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
                    entityManager.unwrap(java.sql.Connection.class));

            JasperExportManager.exportReportToPdfFile(jasperPrint, "temp.pdf");

            try {
                if (System.getProperty("os.name").contains("Windows")) {
                    new ProcessBuilder("cmd", "/c start temp.pdf").start();
                } else {
                    Desktop.getDesktop().open(new File("temp.pdf"));
                }
            } catch (IOException ex) {
                ex.getMessage();
            }
        } finally {
            if (beganTransaction) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Fills the report, exports it as plain text and sends it to a printer: the default print
     * service on Windows, lp elsewhere. Any exception, including a failed print, is shown in a
     * message.
     */
    private static void printReportLX300(String reportName, HashMap map, EntityManager entityManager) {

        boolean beganTransaction = false;
        try {
            if (!entityManager.getTransaction().isActive()) {
                entityManager.getTransaction().begin();
                beganTransaction = true;
            }

            JasperReport jasperReport = (JasperReport) JRLoader
                    .loadObject(
                    ClassLoader.getSystemResourceAsStream("report/" + reportName + ".jasper"));

            JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, map,
                    entityManager.unwrap(java.sql.Connection.class));

            // A unique temp file: printToDefaultPrinter deletes it on Windows; elsewhere lp may
            // still be reading it after this returns, so it goes when the program exits.
            File file = File.createTempFile("vadeprint", ".txt");
            file.deleteOnExit();
            JRTextExporter exporter = new JRTextExporter();
            exporter.setParameter(JRTextExporterParameter.JASPER_PRINT, jasperPrint);
            exporter.setParameter(JRTextExporterParameter.OUTPUT_FILE, file);
            // The text exporter turns page pixels into characters using these sizes: a
            // 612-pixel-wide page gives about 122 columns at width 5, and height 12 sets the rows
            // per page in the same way.
            exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, 5F);
            exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, 12F);
            exporter.exportReport();

            // Windows goes through the Java print service; other systems hand the file to lp with
            // the raw option, so the printer receives the exported text unfiltered.
            if (System.getProperty("os.name").contains("Windows")) {
                printToDefaultPrinter(file);
            } else {
                Runtime.getRuntime().exec(new String[] {"lp", "-o", "raw", file.getPath()});
            }
        } catch (Exception e) {
            // Any failure, from loading the template to submitting the print, ends here; the
            // finally block still rolls back a transaction begun above.
            JOptionPane.showMessageDialog(null, e);
        } finally {
            if (beganTransaction) {
                entityManager.getTransaction().rollback();
            }
        }
    }

    /**
     * Streams the file to the default print service and deletes it once the print call returns.
     * With no default printer the lookup yields null, and createPrintJob then throws a
     * NullPointerException that reaches the caller's catch. On any exception the delete is skipped
     * and deleteOnExit removes the file later.
     */
    private static void printToDefaultPrinter(File file) throws PrintException, IOException {

        // AUTOSENSE leaves it to the print service to detect the data format from the stream.
        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        //locates the default printer
        PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
        //creates a printJob for the printer
        DocPrintJob job = printService.createPrintJob();
        //create a FileInputStream object using the file variable to print the file
        try (FileInputStream fis = new FileInputStream(file)) {
            //creates a new document to be printed by the printer
            Doc doc = new SimpleDoc(fis, flavor, null);
            //sends the document to the job to be printed
            job.print(doc, pras);
        }
        file.delete();
    }

    /**
     * printReportLX300 catches its own failures and shows them, so this catch only meets what
     * escapes it, such as errors from building the map.
     */
    public static void printDeliveryReceipt(String withdrawalNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("withdrawalNo", withdrawalNo);
            printReportLX300("DeliveryReceipt", map, entityManager);
        } catch (Exception e) {
        }
    }

    /**
     * Failures here, and in showDailySales2, showDeliveryReceipt and showID, only go to standard
     * output. The other show methods either use a dialog or, in showInventory,
     * showInventorySimple, showWeekInventory and showDailySummary, let a JRException reach the
     * caller.
     */
    public static void showDailySales(java.util.Date date, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("Date", date);
            loadReport("DailySales", map, entityManager);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public static void showDailySales2(java.util.Date date, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("Date", date);
            loadReport("DailySalesExpanded", map, entityManager);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Parameter keys must match the template's parameter names exactly, including case: this
     * report expects receivingNo, the statement of account uses Logo, and the purchase order uses
     * logo.
     */
    public static void showReceivingReport(String receivingNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("receivingNo", receivingNo);
            loadReport("ReceivingReport", map, entityManager);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e);
        }
    }

    public static void showDeliveryReceipt(String withdrawalNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("withdrawalNo", withdrawalNo);
            loadReport("DeliveryReceipt", map, entityManager);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Fills from the rows now in the given table model, not from the database.
     */
    public static void showInventory(TableModel model, EntityManager entityManager) throws JRException {
        loadReport("Inventory", new HashMap(), model);
    }

    public static void showInventorySimple(TableModel model, EntityManager entityManager) throws JRException {
        loadReport("InventorySimple", new HashMap(), model);
    }

    /**
     * The connection route with a lowercase date key; a JRException from loading or filling
     * reaches the caller.
     */
    public static void showWeekInventory(java.util.Date date, EntityManager entityManager) throws JRException {
        HashMap map = new HashMap();
        map.put("date", date);
        loadReport("WeekInventory", map, entityManager);
    }

    public static void showItemTrend(java.util.Date startDate, java.util.Date endDate, String siteCode, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("StartDate", startDate);
            map.put("EndDate", endDate);
            map.put("Site", siteCode);
            loadReport("ItemTrend", map, entityManager);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e);
        }
    }

    /**
     * The only database-filled report that goes to a PDF file instead of the viewer.
     */
    public static void showDailySummary(java.util.Date startDate, java.util.Date endDate, EntityManager entityManager) throws JRException {
        HashMap map = new HashMap();
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        loadReportAsPDF("DailySummary", map, entityManager);
    }

    public static void showStatementOfAccount(String customerCode, java.util.Date fromDate, java.util.Date toDate, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("customerCode", customerCode);
            map.put("fromDate", fromDate);
            map.put("toDate", toDate);
            // If getUser returns null, toString throws and the failure is shown in the dialog
            // instead of the report.
            map.put("preparedBy", common.LoginInfo.getUser().toString());
            // ImageIO.read rejects a null URL with IllegalArgumentException, so a logo.png missing
            // from the class path also ends in the dialog.
            map.put("Logo", ImageIO.read(ClassLoader.getSystemResource("report/logo.png")));
            loadReport("StatementOfAccount", map, entityManager);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e);
        }
    }

    /**
     * Sends the table model's rows through the PDF route, so the labels open from temp.pdf in the
     * system's PDF viewer.
     */
    public static void showLabels(TableModel model) {
        try {
            loadReportAsPDF("Labels", new HashMap(), model);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex);
        }
    }

    public static void showID(String customerCode, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("customerCode", customerCode);
            loadReport("ID", map, entityManager);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public static void showSalesMonitoring(java.util.Date fromdate, java.util.Date todate, String siteCode, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("FromDate", fromdate);
            map.put("ToDate", todate);
            map.put("Site", siteCode);
            loadReport("SalesMonitoring", map, entityManager);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex);
        }
    }

    public static void showSalesPerBranch(Date fromdate, Date todate, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("fromDate", fromdate);
            map.put("toDate", todate);
            loadReport("SalesPerBranch", map, entityManager);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, ex);
        }
    }

    public static void showPurchaseOrder(String purchasingNo, EntityManager entityManager) {
        try {
            HashMap map = new HashMap();
            map.put("purchasingNo", purchasingNo);
            // The same logo resource as the statement of account, stored under the lowercase key
            // this template reads.
            map.put("logo", ImageIO.read(ClassLoader.getSystemResource("report/logo.png")));
            loadReport("PurchaseOrder", map, entityManager);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e);
        }
    }
}
