/*
 * Mutable holder for search and paging conditions; the defaults are page 1, 10 items per page and
 * offset 0.
 */
package paging;

import java.util.ArrayList;

/** 通用分页参数容器：搜索词、分页号、分页大小等条件 */
public class PagingParams {
    public String keyword;
    public int page = 1;
    public int pageSize = 10;
    public String category;
    public String sortOrder;
    public String type;
    public String status;
    public int offset = 0;
    public ArrayList items = null;
}
