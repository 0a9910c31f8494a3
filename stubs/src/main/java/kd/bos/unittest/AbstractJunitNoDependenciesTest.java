// Stand-in for the host platform's unit test base: a test that runs without the platform's services,
// on an empty request context of its own.
package kd.bos.unittest;

import org.junit.Assert;
import org.junit.Before;

import kd.bos.context.RequestContext;

public abstract class AbstractJunitNoDependenciesTest extends Assert {

    @Before
    public void setUpRequestContext() {
        RequestContext.set(new RequestContext());
    }
}
