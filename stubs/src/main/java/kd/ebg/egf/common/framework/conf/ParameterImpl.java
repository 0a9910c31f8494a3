// Stand-in for the gateway framework's bank login parameters: a plain key-value holder.
package kd.ebg.egf.common.framework.conf;

import java.util.HashMap;
import java.util.Map;

public class ParameterImpl implements IParameter {
    private final Map<String, String> bankParameters = new HashMap<>(16);

    @Override
    public String getBankParameter(String key) {
        return bankParameters.get(key);
    }

    public void setBankParameter(String key, String value) {
        bankParameters.put(key, value);
    }
}
