// Stand-in for the gateway framework's repository of ISO currencies, over the host ORM's currency
// entity "bd_currency" (number = ISO code).
package kd.ebg.egf.common.repository.currency;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.model.currency.IsoCurrency;

@Component
public class IsoCurrencyRepository {
    static final String ENTITY = "bd_currency";
    private static final IsoCurrencyRepository INSTANCE = new IsoCurrencyRepository();

    public static IsoCurrencyRepository getInstance() {
        return INSTANCE;
    }

    public List<IsoCurrency> findAll() {
        List<IsoCurrency> out = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "number", new QFilter[0])) {
            IsoCurrency currency = new IsoCurrency();
            currency.setIsoCode(row.getString("number"));
            out.add(currency);
        }
        return out;
    }
}
