/*
 * Loads countryCode.xls from the classpath once, when the shared instance is created. It indexes
 * each country row three ways: by three-letter code, by two-letter code and by Chinese short name.
 * Lookups then read only the in-memory maps. If reading fails, the error is logged and the maps
 * keep whatever rows were stored before the failure, possibly none.
 */
package kd.ebg.aqap.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.springframework.core.io.ClassPathResource;

/**
 * @Description 根据字符串获取二字符编码、三字符编码
 */
public class ISOCountryUtils {

    private static final String FILENAME = "countryCode.xls";
    private static      EBGLogger     logger       = EBGLogger.getInstance().getLogger(ISOCountryUtils.class);

    /**
     * Keyed by the three-letter code from column index 2. countryISOCodeMap2 is keyed by the
     * two-letter code from column index 1, and countryISOCodeMap3 by the Chinese short name.
     */
    private Map<String, CountryISOCode> countryISOCodeMap;

    private Map<String, CountryISOCode> countryISOCodeMap2;
    private Map<String, CountryISOCode> countryISOCodeMap3;

    /**
     * Created during class initialization, so the workbook is read the first time the class is
     * used.
     */
    private static ISOCountryUtils countryUtils = new ISOCountryUtils();

    private ISOCountryUtils() {
        init();
    }

    public static ISOCountryUtils getInstance() {
        return countryUtils;
    }

    /**
     * 根据国家代码获取国家信息
     *
     * @param countryCode
     */
    public CountryISOCode getCountryInfo(String countryCode) {
        if (StringUtils.isEmpty(countryCode)) {
            return null;
        }
        if (countryCode.trim().length() == 3) {
            return countryISOCodeMap.get(countryCode);
        }
        return countryISOCodeMap2.get(countryCode);
    }

    /**
     * 根据国名获取国家信息
     *
     * @param countryName
     */
    public CountryISOCode getCountryInfoByName(String countryName) {
        if (StringUtils.isEmpty(countryName)) {
            return null;
        }
        return countryISOCodeMap3.get(countryName);
    }

    private void init() {
        countryISOCodeMap = new HashMap<>(16);
        countryISOCodeMap2 = new HashMap<>(16);
        countryISOCodeMap3 = new HashMap<>(16);
        InputStream is = null;
        HSSFWorkbook workbook = null;
        try {
            is = new ClassPathResource(FILENAME).getInputStream();
            workbook = new HSSFWorkbook(is);
            read2Map(workbook, countryISOCodeMap, countryISOCodeMap2, countryISOCodeMap3);
        } catch (Exception e) {
            logger.error("读取国家代码文件发生异常。", e);
        } finally {
            // The workbook and the stream are closed only when the stream was opened.
            if (null != is) {
                try {
                    if (null != workbook) {
                        workbook.close();
                    }
                    is.close();
                } catch (IOException e) {
                    logger.error("关闭流异常", e);
                }
            }
        }
    }

    private void read2Map(HSSFWorkbook book, Map<String, CountryISOCode> map, Map<String, CountryISOCode> map2,
                          Map<String, CountryISOCode> map3) {
        HSSFSheet sheet = book.getSheetAt(0);
        //获取最后一行的行号，此处从0开始计数
        int lastRowNum = sheet.getLastRowNum();
        // Rows 0 to 2 are skipped, so reading starts at the fourth sheet row, and the loop stops
        // before the row index that getLastRowNum reports.
        for (int startRow = 3; startRow < lastRowNum; startRow++) {
            HSSFRow row = sheet.getRow(startRow);
            HSSFCell cell0 = row.getCell(0);
            // Rows whose first cell is empty are skipped without logging.
            if (StringUtils.isEmpty(cell0.getStringCellValue())) {
                continue;
            }
            HSSFCell cell1 = row.getCell(1);
            HSSFCell cell2 = row.getCell(2);
            HSSFCell cell3 = row.getCell(3);

            // Column 0 holds the Chinese and English short names, split at the first space. For
            // example, "X Y Z" gives Chinese "X" and English "Y Z". A value with no space is
            // logged with its zero-based row index and skipped.
            String simple = cell0.getStringCellValue();
            int enSimpleStartPoint = simple.indexOf(" ");
            if (enSimpleStartPoint == -1) {
                logger.error(String.format("countryCode.xls第%s行数据异常，请检查", startRow));
                continue;
            }
            String cnSimple = simple.substring(0, enSimpleStartPoint);
            String enSimple = simple.substring(enSimpleStartPoint + 1);

            // Column 4 is split the same way into the Chinese and English descriptions.
            HSSFCell cell4 = row.getCell(4);
            String desc = cell4.getStringCellValue();
            int enDescStartPoint = desc.indexOf(" ");

            String cnDesc = desc.substring(0, enDescStartPoint);
            String enDesc = desc.substring(enDescStartPoint + 1, desc.length());

            CountryISOCode code = new CountryISOCode();
            code.setDescCn(cnDesc);
            code.setDescEn(enDesc);
            code.setSimpleCn(cnSimple);
            code.setSimpleEn(enSimple);

            // 2位
            String echar2 = cell1.getStringCellValue();
            code.setEChart2(echar2);
            // 3位
            String echar3 = cell2.getStringCellValue();
            code.setEChart3(echar3);
            // 数字码
            code.setNumberCode(NumberToTextConverter.toText(cell3.getNumericCellValue()));

            // A later row with the same key replaces the earlier one in that map.
            map.put(echar3, code);
            map2.put(echar2, code);
            map3.put(cnSimple, code);
        }
    }

}
