/*
 * Checks the XML, JSON and delimited-text reconciliation processors in two ways. First, each one
 * picks out only the values at a given path, in document order. Second, the XML processor writes
 * each payment's detail sequence ID into those values and reads it back onto details. Every
 * assertion compares plain string lists built by the helper below.
 */
package kd.ebg.aqap.common.framework.reconciliation;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.ebg.aqap.common.framework.reconciliation.find.FindNodeInfo;
import kd.ebg.aqap.common.framework.reconciliation.processor.FileKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.processor.JsonKDProcessor;
import kd.ebg.aqap.common.framework.reconciliation.processor.XmlKDProcessor;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;

public class ProcessorsTest {

    /**
     * Keeps the order the processor returned the nodes in, so each assertion also checks document
     * order.
     */
    private static List<String> values(List<FindNodeInfo> nodes) {
        return nodes.stream().map(FindNodeInfo::getNodeValue).collect(Collectors.toList());
    }

    @Test
    public void eachProcessorFindsOnlyTheFieldsOnItsPath() {
        // The last memo sits directly under ap rather than under rd, so /ap/rd/memo must skip it.
        // The second memo has an attribute and must still match.
        String xml = "<?xml version=\"1.0\"?><ap><rd><memo>rent</memo></rd><rd><memo id=\"2\">fee</memo></rd><memo>no</memo></ap>";
        assertEquals(Arrays.asList("rent", "fee"), values(new XmlKDProcessor().handle(xml, "/ap/rd/memo")));

        // The memo under head is off the path. Each element of the list array counts as the step
        // under list.
        String json = "{\"head\":{\"memo\":\"no\"},\"list\":[{\"memo\":\"rent\",\"amt\":\"1\"},{\"memo\":\"fee\"}]}";
        assertEquals(Arrays.asList("rent", "fee"), values(new JsonKDProcessor().handle(json, "list/memo")));

        // With "|1" the expected values are the second field of each line, so the number acts as a
        // zero-based field index.
        String text = "1|rent|10\n2|fee|20\n";
        assertEquals(Arrays.asList("rent", "fee"), values(new FileKDProcessor().handle(text, "|1")));
        // A path whose index is not a number gives an empty list here, not an exception.
        assertEquals(0, new FileKDProcessor().handle(text, "|x").size());
    }

    @Test
    public void lastFieldOfALineEndsAtTheLineBreak() {
        // The first line ends in CRLF and the last has no line break at all. Both values must come
        // back without a carriage return.
        String text = "1|rent|10\r\n2|fee|20";
        assertEquals(Arrays.asList("10", "20"), values(new FileKDProcessor().handle(text, "|2")));
    }

    @Test
    public void keyThatIsOnlyPartOfAPathNameIsIgnored() {
        // The key me comes before memo, so matching on a key prefix would wrongly pick x.
        String json = "{\"list\":[{\"me\":\"x\",\"memo\":\"rent\"}]}";
        assertEquals(Arrays.asList("rent"), values(new JsonKDProcessor().handle(json, "list/memo")));
    }

    @Test
    public void keyAfterItsParentObjectClosedIsIgnored() {
        // The second memo sits at the root after list has closed, so only the one inside list
        // counts.
        String json = "{\"list\":{\"memo\":\"rent\"},\"memo\":\"fee\"}";
        assertEquals(Arrays.asList("rent"), values(new JsonKDProcessor().handle(json, "list/memo")));
    }

    @Test
    public void codeWrittenIntoPaymentsIsReadBackFromDetails() {
        KDRule rule = new KDRule();
        rule.setNodePath("ap/rd/memo");
        // The size caps the whole written value, code prefix included: "D2_KD" (5 chars) plus "a
        // long " (7) makes 12, so the rest of the memo is cut.
        rule.setExplanationSize(12);
        PaymentInfo first = new PaymentInfo();
        first.setBankDetailSeqID("D1");
        PaymentInfo second = new PaymentInfo();
        second.setBankDetailSeqID("D2");
        XmlKDProcessor processor = new XmlKDProcessor();

        String packed = processor.processPay("<ap><rd><memo>rent</memo></rd><rd><memo>a long memo</memo></rd></ap>",
                Arrays.asList(first, second), rule);
        assertEquals("<ap><rd><memo>D1_KDrent</memo></rd><rd><memo>D2_KDa long </memo></rd></ap>", packed);
        // The processor also records the code it wrote on the payment itself.
        assertEquals("D2", second.getKdFlagID());

        DetailInfo detail = new DetailInfo();
        DetailInfo other = new DetailInfo();
        // Details receive the codes in the order the memos appear: the first memo gives D1, the
        // second D2.
        processor.processDetail(packed, Arrays.asList(detail, other), rule);
        assertEquals("D1", detail.getPayBankDetailSeqID());
        assertEquals("D2", other.getPayBankDetailSeqID());

        // a count that does not match the payments leaves the message as it was
        String one = "<ap><rd><memo>rent</memo></rd></ap>";
        assertEquals(one, processor.processPay(one, Arrays.asList(first, second), rule));
    }
}
