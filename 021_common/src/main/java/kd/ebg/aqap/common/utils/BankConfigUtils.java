/*
 * Answers whether a bank version's property configuration declares the receipt option or the note
 * option. It looks the version up in BankBundleManager and scans its config items for one key.
 * Only presence is checked, not the item's value. An unknown version or a missing config gives
 * false.
 */
package kd.ebg.aqap.common.utils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankConfigUtils {

  public static boolean isHasReceipt(String bankVersion){
    BankVersion bankVersionInfo = BankBundleManager.getInstance().getBankVersionInfo(bankVersion);
    if(bankVersionInfo != null){
      PropertyConfig propertyConfig = bankVersionInfo.getPropertyConfig();
      if(propertyConfig != null){
        List<PropertyConfigItem> propertyConfigItemList = propertyConfig.getAllPropertyConfigItems();
        // Any item with the key "bank_isReceipt" is enough for true, whatever value that item
        // holds; several matches give the same result.
        List hasReceiptPropertyConfig = propertyConfigItemList.stream().filter(o ->Objects.equals(o.getKey(),"bank_isReceipt")).collect(Collectors.toList());
        if(!hasReceiptPropertyConfig.isEmpty()){
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isHasNote(String bankVersion){
    BankVersion bankVersionInfo = BankBundleManager.getInstance().getBankVersionInfo(bankVersion);
    if(bankVersionInfo != null){
      PropertyConfig propertyConfig = bankVersionInfo.getPropertyConfig();
      if(propertyConfig != null){
        List<PropertyConfigItem> propertyConfigItemList = propertyConfig.getAllPropertyConfigItems();
        // Same scan as isHasReceipt, but for the key "bank_isNote".
        List hasReceiptPropertyConfig = propertyConfigItemList.stream().filter(o ->Objects.equals(o.getKey(),"bank_isNote")).collect(Collectors.toList());
        if(!hasReceiptPropertyConfig.isEmpty()){
          return true;
        }
      }
    }
    return false;
  }
}
