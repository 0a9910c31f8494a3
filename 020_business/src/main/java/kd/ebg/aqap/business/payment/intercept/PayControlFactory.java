package kd.ebg.aqap.business.payment.intercept;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PayControlFactory {

    /**
     * Spring injects every IPayControl bean, and each strategy is looked up by a linear scan. With no
     * bean the list stays empty, and only a stored control of some strategy fails.
     */
    @Autowired(required = false)
    private List<IPayControl> controls = Collections.emptyList();

    public static PayControlFactory getInstance() {
        return SpringContextUtil.getBean(PayControlFactory.class);
    }

    /**
     * If several controls report the same strategy, the first in the injected list wins.
     */
    public IPayControl getPayControl(PayControlStrategyEnum strategy) {
        Preconditions.checkArgument(Objects.nonNull(strategy), ResManager.loadKDString("请填写控制策略。", "PayControlFactory_0", "ebg-aqap-business", new Object[0]));
        for (IPayControl control : controls) {
            if (control.getStrategy() == strategy) {
                return control;
            }
        }
        // The message holds no %s placeholder, so the strategy value is not shown in the text.
        throw new NullPointerException(String.format(ResManager.loadKDString("未找到控制策略的处理类，策略：", "PayControlFactory_1", "ebg-aqap-business", new Object[0]), strategy));
    }
}
