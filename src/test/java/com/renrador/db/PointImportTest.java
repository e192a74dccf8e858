/*
 * Exercises each spreadsheet importer end to end. importSheet writes an .xls with POI and hands
 * its path to an Importer that wraps one saver, and the test then reads the tables back through
 * TestDB. The DCS savers must replace the whole table. The FGSPLC and tank savers must overwrite
 * rows with the same point ID or height and keep the rest. The last test feeds duplicate rows and
 * expects a HibernateException to reach the caller, with the table unchanged and later imports
 * unaffected.
 */
package com.renrador.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renrador.TestDB;
import com.renrador.scada.AIPoint;
import com.renrador.scada.AMPoint;
import com.renrador.scada.AOPoint;
import com.renrador.scada.DIPoint;
import com.renrador.scada.DMPoint;
import com.renrador.scada.DOPoint;
import com.renrador.scada.TankALookUp;
import com.renrador.scada.TankBLookUp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.HibernateException;
import org.junit.Test;

/**
 * 各导入程序: 用POI写出的表格经 saveToDB 存入数据库
 */
public class PointImportTest {

	/**
	 * Lets a test pass either a lambda that builds a saver and calls saveToDB, or runDCSAOMain,
	 * through the same importSheet path; IOException is declared so importer failures propagate.
	 */
	interface Importer {
		void saveToDB(String fileName) throws IOException;
	}

	/** 写出表格(第一行为表头, null为空单元格)并导入 */
	private static void importSheet(Importer importer, Object[]... rows) throws IOException {
		HSSFWorkbook book = new HSSFWorkbook();
		// Row 0 holds a single header cell and data rows start at row 1, so the savers must skip
		// the first row; array index c becomes column c.
		HSSFRow header = book.createSheet().createRow(0);
		header.createCell(0).setCellValue("表头");
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = book.getSheetAt(0).createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				// Strings become text cells and numbers become numeric cells stored as double (1
				// becomes 1.0). A null creates no cell, which is how tests model blank columns,
				// and a short array leaves its trailing columns absent.
				if (rows[r][c] instanceof String)
					row.createCell(c).setCellValue((String) rows[r][c]);
				else if (rows[r][c] != null)
					row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
			}
		}
		File file = File.createTempFile("points", ".xls");
		try (OutputStream out = new FileOutputStream(file)) {
			book.write(out);
		}
		// The path is passed only after the stream is closed, so the workbook is fully written;
		// exceptions from saveToDB pass straight out of importSheet to the tests' assertThrows.
		importer.saveToDB(file.getPath());
		file.delete();
	}

	/** DCSAOPointSaver.saveToDB是私有的: 像用户一样运行main, 它读工作目录下的c:/dcsao.xls */
	private static void runDCSAOMain(String fileName) throws IOException {
		// On a system without drive letters this path is relative to the working directory. mkdirs
		// then creates a "c:" folder there, and the finally block removes the copy and that folder
		// even when main throws.
		File file = new File("c://dcsao.xls");
		file.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a copy left by an earlier run be overwritten.
		Files.copy(Paths.get(fileName), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try {
			DCSAOPointSaver.main(new String[0]);
		} finally {
			file.delete();
			file.getParentFile().delete();
		}
	}

	/**
	 * Fails unless the query returns exactly one row, with the HQL as the message, so an import
	 * that adds a duplicate is caught as well as one that loses a row.
	 */
	private static Object one(String hql) {
		List<?> list = TestDB.query(hql);
		assertEquals(hql, 1, list.size());
		return list.get(0);
	}

	private static void assertGone(String hql) {
		assertTrue(hql, TestDB.query(hql).isEmpty());
	}

	@Test
	public void dcsAIImportMapsColumnsAndReplacesTable() throws IOException {
		// Point 99 does not appear in the sheet, so it shows whether the import replaces the table
		// or merges into it.
		AIPoint old = new AIPoint();
		old.setPointId((short) 99);
		old.setPointSendName("OLD");
		TestDB.save(old);

		// Column map traced from the asserts: 0 point ID, 1 model name, 2 PID name, 3 send name, 4
		// description, 5 station, 6 device, 7 channel, 8 lower range, 9 upper range, 10 dimension,
		// 14 high limit and 16 low limit.
		importSheet(f -> new DCSAIPointSaver(f).saveToDB(),
				new Object[] { 1, "AI-01", "PT101", "T1", "进站压力", 1, 2, 3, 0, 10, "MPa", null, null, null, 8.5, null, 0.5 },
				new Object[] { 2, null, "", "TT102", "进站温度", 1, 2, 4, -40, 80, "℃", null, null, null, 60, null, -20 });

		assertGone("from AIPoint where pointId = 99");
		AIPoint p = (AIPoint) one("from AIPoint where pointId = 1");
		assertEquals("AI-01", p.getPointModelName());
		assertEquals("PT101", p.getPointPIDName());
		// The send name comes from the PID column when that column is filled: row 1 gives "PT101"
		// although column 3 holds "T1".
		assertEquals("PT101", p.getPointSendName());
		assertEquals("进站压力", p.getPointDesc());
		assertEquals(1, p.getStationNumber());
		assertEquals(2, p.getDeviceNumber());
		assertEquals(3, p.getChannelNumber());
		assertEquals(0f, p.getLowerRange(), 0);
		assertEquals(10f, p.getUpperRange(), 0);
		assertEquals("MPa", p.getDimension());
		assertEquals(8.5f, p.getHighAlarmLimit(), 0);
		// Column 14 fills both the high and the high-high limit, and column 16 fills both low
		// limits.
		assertEquals(8.5f, p.getHighHighAlarmLimit(), 0);
		assertEquals(0.5f, p.getLowAlarmLimit(), 0);
		assertEquals(0.5f, p.getLowLowAlarmLimit(), 0);
		p = (AIPoint) one("from AIPoint where pointId = 2");
		// Row 2 has null in column 1 and "" in column 2. Both read back as null, and the send name
		// falls back to column 3, "TT102".
		assertNull(p.getPointModelName());
		assertNull(p.getPointPIDName());
		assertEquals("TT102", p.getPointSendName());
	}

	@Test
	public void dcsAMImportMapsColumnsAndReplacesTable() throws IOException {
		AMPoint old = new AMPoint();
		old.setPointId((short) 99);
		TestDB.save(old);

		// AM sheet: column 4 is the description and column 8 the dimension. Row 2 stops after
		// column 3, so both of those fields must come back null.
		importSheet(f -> new DCSAMPointSaver(f).saveToDB(),
				new Object[] { 1, "AM-01", "FT201", "x", "流量", null, null, null, "m3/h" },
				new Object[] { 2, null, null, "LT202" });

		assertGone("from AMPoint where pointId = 99");
		AMPoint p = (AMPoint) one("from AMPoint where pointId = 1");
		assertEquals("AM-01", p.getPointModelName());
		// Column 2 ("FT201") wins over column 3 ("x") for the send name.
		assertEquals("FT201", p.getPointSendName());
		assertEquals("流量", p.getPointDesc());
		assertEquals("m3/h", p.getDimension());
		p = (AMPoint) one("from AMPoint where pointId = 2");
		assertEquals("LT202", p.getPointSendName());
		assertNull(p.getPointDesc());
		assertNull(p.getDimension());
	}

	@Test
	public void dcsAOImportMapsColumnsAndReplacesTable() throws IOException {
		AOPoint old = new AOPoint();
		old.setPointId((short) 99);
		TestDB.save(old);

		// AO goes through the saver's main, which reads a fixed path. Column 6 is device, 7
		// channel, 8 high output limit, 9 low output limit and 10 dimension; row 2 has no column
		// 10, so its dimension is null.
		importSheet(PointImportTest::runDCSAOMain,
				new Object[] { 1, "AO-01", "FV301", "x", "调节阀", 1, 3, 1, 100, 5, "%" },
				new Object[] { 2, null, null, "PV302", "压力阀", 1, 3, 2, 90, 10 });

		assertGone("from AOPoint where pointId = 99");
		AOPoint p = (AOPoint) one("from AOPoint where pointId = 1");
		assertEquals("FV301", p.getPointSendName());
		assertEquals("调节阀", p.getPointDesc());
		assertEquals(3, p.getDeviceNumber());
		assertEquals(1, p.getChannelNumber());
		assertEquals(100f, p.getHighOutputLimit(), 0);
		assertEquals(5f, p.getLowOutputLimit(), 0);
		assertEquals("%", p.getDimension());
		p = (AOPoint) one("from AOPoint where pointId = 2");
		assertEquals("PV302", p.getPointSendName());
		assertNull(p.getDimension());
	}

	@Test
	public void dcsDIImportMapsColumnsAndReplacesTable() throws IOException {
		DIPoint old = new DIPoint();
		old.setPointId((short) 99);
		TestDB.save(old);

		// DI uses the AI layout through column 7, with column 8 as the zero meaning and column 9
		// as the one meaning.
		importSheet(f -> new DCSDIPointSaver(f).saveToDB(),
				new Object[] { 1, "DI-01", "XV201", "x", "切断阀", 1, 4, 1, "关", "开" },
				new Object[] { 2, null, null, "PS202", "压缩机", 1, 4, 2, "停", "运行" });

		assertGone("from DIPoint where pointId = 99");
		DIPoint p = (DIPoint) one("from DIPoint where pointId = 1");
		assertEquals("XV201", p.getPointSendName());
		assertEquals("切断阀", p.getPointDesc());
		assertEquals(1, p.getStationNumber());
		assertEquals(4, p.getDeviceNumber());
		assertEquals(1, p.getChannelNumber());
		assertEquals("关", p.getZeroMean());
		assertEquals("开", p.getOneMean());
		p = (DIPoint) one("from DIPoint where pointId = 2");
		assertNull(p.getPointPIDName());
		assertEquals("PS202", p.getPointSendName());
	}

	@Test
	public void dcsDMImportMapsColumnsAndReplacesTable() throws IOException {
		DMPoint old = new DMPoint();
		old.setPointId((short) 99);
		TestDB.save(old);

		// DM rows have no station, device or channel: columns 5 and 6 hold the zero and one
		// meanings, and row 2 stops after column 3.
		importSheet(f -> new DCSDMPointSaver(f).saveToDB(),
				new Object[] { 1, "DM-01", "HS401", "x", "手动", "否", "是" },
				new Object[] { 2, null, null, "HS402" });

		assertGone("from DMPoint where pointId = 99");
		DMPoint p = (DMPoint) one("from DMPoint where pointId = 1");
		assertEquals("HS401", p.getPointSendName());
		assertEquals("手动", p.getPointDesc());
		assertEquals("否", p.getZeroMean());
		assertEquals("是", p.getOneMean());
		p = (DMPoint) one("from DMPoint where pointId = 2");
		assertEquals("HS402", p.getPointSendName());
		assertNull(p.getPointDesc());
		assertNull(p.getZeroMean());
		assertNull(p.getOneMean());
	}

	@Test
	public void dcsDOImportMapsColumnsAndReplacesTable() throws IOException {
		DOPoint old = new DOPoint();
		old.setPointId((short) 99);
		TestDB.save(old);

		// DO uses the DI layout; row 2 stops after column 7, so both meanings must be null.
		importSheet(f -> new DCSDOPointSaver(f).saveToDB(),
				new Object[] { 1, "DO-01", "XY501", "x", "电磁阀", 1, 5, 1, "关", "开" },
				new Object[] { 2, null, null, "XY502", "报警灯", 1, 5, 2 });

		assertGone("from DOPoint where pointId = 99");
		DOPoint p = (DOPoint) one("from DOPoint where pointId = 1");
		assertEquals("XY501", p.getPointSendName());
		assertEquals("电磁阀", p.getPointDesc());
		assertEquals(5, p.getDeviceNumber());
		assertEquals("关", p.getZeroMean());
		assertEquals("开", p.getOneMean());
		p = (DOPoint) one("from DOPoint where pointId = 2");
		assertEquals("XY502", p.getPointSendName());
		assertNull(p.getZeroMean());
		assertNull(p.getOneMean());
	}

	@Test
	public void fgsPLCAIImportUpdatesSameIdAndKeepsOthers() throws IOException {
		// This saver keeps rows it does not touch, so the table is cleared first to hold only the
		// two rows set up here.
		TestDB.clear("AIPoint");
		AIPoint kept = new AIPoint();
		kept.setPointId((short) 5);
		kept.setPointSendName("KEPT");
		AIPoint updated = new AIPoint();
		updated.setPointId((short) 101);
		updated.setPointSendName("OLD");
		TestDB.save(kept, updated);

		// The FGSPLC AI layout differs from the DCS one: 5 upper range, 6 lower range, 7
		// high-high, 8 high, 9 low, 10 low-low, 11 dimension. Row 101 overwrites the saved "OLD"
		// point, row 102 is new, and point 5 must survive.
		importSheet(f -> new FGSPLCAIPointSaver(f).saveToDB(),
				new Object[] { 101, "GD-01", "GT601", "x", "可燃气体", 100, 0, 50, 25, 10, 5, "%LEL" },
				new Object[] { 102, null, null, "GT602", "可燃气体2", 100, 0, 50, 25, 10, 5, "%LEL" });

		assertEquals("KEPT", ((AIPoint) one("from AIPoint where pointId = 5")).getPointSendName());
		AIPoint p = (AIPoint) one("from AIPoint where pointId = 101");
		assertEquals("GD-01", p.getPointModelName());
		assertEquals("GT601", p.getPointSendName());
		assertEquals("可燃气体", p.getPointDesc());
		assertEquals(100f, p.getUpperRange(), 0);
		assertEquals(0f, p.getLowerRange(), 0);
		assertEquals(50f, p.getHighHighAlarmLimit(), 0);
		assertEquals(25f, p.getHighAlarmLimit(), 0);
		assertEquals(10f, p.getLowAlarmLimit(), 0);
		assertEquals(5f, p.getLowLowAlarmLimit(), 0);
		assertEquals("%LEL", p.getDimension());
		p = (AIPoint) one("from AIPoint where pointId = 102");
		assertNull(p.getPointModelName());
		assertEquals("GT602", p.getPointSendName());
	}

	@Test
	public void fgsPLCDIImportUpdatesSameIdAndKeepsOthers() throws IOException {
		TestDB.clear("DIPoint");
		DIPoint kept = new DIPoint();
		kept.setPointId((short) 5);
		kept.setPointSendName("KEPT");
		DIPoint updated = new DIPoint();
		updated.setPointId((short) 101);
		updated.setPointSendName("OLD");
		TestDB.save(kept, updated);

		// Here columns 5 and 6 are the zero and one meanings, as in the DM sheet.
		importSheet(f -> new FGSPLCDIPointSaver(f).saveToDB(),
				new Object[] { 101, "FD-01", "FS701", "x", "火焰", "正常", "火警" },
				new Object[] { 102, null, null, "FS702", "火焰2", "正常", "火警" });

		assertEquals("KEPT", ((DIPoint) one("from DIPoint where pointId = 5")).getPointSendName());
		DIPoint p = (DIPoint) one("from DIPoint where pointId = 101");
		assertEquals("FD-01", p.getPointModelName());
		assertEquals("FS701", p.getPointSendName());
		assertEquals("火焰", p.getPointDesc());
		assertEquals("正常", p.getZeroMean());
		assertEquals("火警", p.getOneMean());
		assertEquals("FS702", ((DIPoint) one("from DIPoint where pointId = 102")).getPointSendName());
	}

	@Test
	public void tankImportsReplaceVolumeOfSameHeight() throws IOException {
		TestDB.clear("TankALookUp", "TankBLookUp");
		TankALookUp a = new TankALookUp();
		a.setHeight(10);
		a.setVolume(1);
		TankBLookUp b = new TankBLookUp();
		b.setHeight(10);
		b.setVolume(1);
		TestDB.save(a, b);

		// Each tank sheet has two columns, height then volume. Height 10 already holds volume 1,
		// so one() also proves the import changed that row rather than adding a second.
		importSheet(f -> new TankALookUpSaver(f).saveToDB(), new Object[] { 10, 100 }, new Object[] { 20, 250 });
		importSheet(f -> new TankBLookUpSaver(f).saveToDB(), new Object[] { 10, 110 }, new Object[] { 20, 260 });

		assertEquals(100, ((TankALookUp) one("from TankALookUp where height = 10")).getVolume());
		assertEquals(250, ((TankALookUp) one("from TankALookUp where height = 20")).getVolume());
		assertEquals(110, ((TankBLookUp) one("from TankBLookUp where height = 10")).getVolume());
		assertEquals(260, ((TankBLookUp) one("from TankBLookUp where height = 20")).getVolume());
	}

	/** 表中点号(或高度)重复, 保存失败: 异常交给调用者, 表中原有的点不变 */
	@Test
	public void importFailureReachesCaller() throws IOException {
		// Point 98 is created before the clear but saved after it, so it is the only AIPoint row
		// when the failing import runs.
		AIPoint old = new AIPoint();
		old.setPointId((short) 98);
		old.setPointSendName("OLD");
		TestDB.clear("AIPoint");
		TestDB.save(old);
		// Each failing sheet repeats one row twice, so its point ID or height appears twice within
		// a single import.
		Object[] ai = { 1, null, null, "PT101", "进站压力", 1, 2, 3, 0, 10, "MPa", null, null, null, 8.5, null, 0.5 };
		Object[] am = { 1, null, null, "FT201" };
		Object[] ao = { 1, null, null, "FV301", "调节阀", 1, 3, 1, 100, 5 };
		Object[] di = { 1, null, null, "XV201", "切断阀", 1, 4, 1, "关", "开" };
		Object[] fgsAI = { 101, null, null, "GT601", "可燃气体", 100, 0, 50, 25, 10, 5, "%LEL" };
		Object[] fgsDI = { 101, null, null, "FS701", "火焰", "正常", "火警" };
		Object[] tank = { 10, 100 };

		assertThrows(HibernateException.class, () -> importSheet(f -> new DCSAIPointSaver(f).saveToDB(), ai, ai));
		// Still exactly one row, "OLD": the failed AI import's removal of the old rows did not
		// persist.
		assertEquals("OLD", ((AIPoint) one("from AIPoint")).getPointSendName());
		assertThrows(HibernateException.class, () -> importSheet(f -> new DCSAMPointSaver(f).saveToDB(), am, am));
		assertThrows(HibernateException.class, () -> importSheet(PointImportTest::runDCSAOMain, ao, ao));
		assertThrows(HibernateException.class, () -> importSheet(f -> new DCSDIPointSaver(f).saveToDB(), di, di));
		assertThrows(HibernateException.class, () -> importSheet(f -> new FGSPLCAIPointSaver(f).saveToDB(), fgsAI, fgsAI));
		assertThrows(HibernateException.class, () -> importSheet(f -> new FGSPLCDIPointSaver(f).saveToDB(), fgsDI, fgsDI));
		assertThrows(HibernateException.class, () -> importSheet(f -> new TankALookUpSaver(f).saveToDB(), tank, tank));
		assertThrows(HibernateException.class, () -> importSheet(f -> new TankBLookUpSaver(f).saveToDB(), tank, tank));

		// 失败的导入不留下未结束的事务(和它删除时加的锁): 随后的导入照常进行
		TestDB.clear("DMPoint", "DOPoint");
		DMPoint oldDM = new DMPoint();
		oldDM.setPointId((short) 97);
		oldDM.setPointSendName("OLD");
		DOPoint oldDO = new DOPoint();
		oldDO.setPointId((short) 97);
		oldDO.setPointSendName("OLD");
		TestDB.save(oldDM, oldDO);
		Object[] dm = { 1, null, null, "HS401" };
		Object[] dox = { 1, null, null, "XY501", "电磁阀", 1, 5, 1 };
		// Each failed import here hits the same table as the successful import right after it, so
		// anything it left holding that table would block or break the next import.
		assertThrows(HibernateException.class, () -> importSheet(f -> new DCSDMPointSaver(f).saveToDB(), dm, dm));
		assertThrows(HibernateException.class, () -> importSheet(f -> new DCSDOPointSaver(f).saveToDB(), dox, dox));
		importSheet(f -> new DCSDMPointSaver(f).saveToDB(), dm);
		importSheet(f -> new DCSDOPointSaver(f).saveToDB(), dox);
		// The single-row imports replaced both tables, so the saved point 97 rows are gone.
		assertGone("from DMPoint where pointId = 97");
		assertGone("from DOPoint where pointId = 97");
	}
}
