// Stand-in for the host platform's grid control: the cell styles set on it are recorded in the view.
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.report.CellStyle;

public class AbstractGrid extends Control {

    public void setCellStyle(List<CellStyle> cellStyles) {
        append("cellStyles", cellStyles);
    }
}
