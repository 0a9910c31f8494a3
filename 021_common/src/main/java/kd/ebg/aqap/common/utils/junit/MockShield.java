package kd.ebg.aqap.common.utils.junit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.mockito.MockedStatic;

/**
 * Holds static mocks opened for a test so they can be closed together, e.g. in
 * try-with-resources.
 */
public class MockShield implements AutoCloseable {

    private final List<MockedStatic<?>> mocks = new ArrayList<>(8);

    public void addAll(Collection<? extends MockedStatic<?>> mockedStatics) {
        mocks.addAll(mockedStatics);
    }

    @Override
    public void close() {
        for (MockedStatic<?> mock : mocks) {
            // A mock the test already closed itself is skipped.
            if (!mock.isClosed()) {
                mock.close();
            }
        }
        // Emptied, so a second close does nothing and the shield can be filled again.
        mocks.clear();
    }
}
