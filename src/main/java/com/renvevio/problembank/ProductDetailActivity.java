/*
 * Reuses the whole PBTechDetailActivity screen and changes only where the detail comes from, by
 * overriding fetchDetail.
 */
package com.renvevio.problembank;

import com.renvevio.model.ProblemDetailModel;

/**
 * Detail and discussion of a 精选 (curated) problem. It is PBTechDetailActivity's screen, extras
 * ("pdid", "order") and result, loaded through getWellChosenDetail.
 */
public class ProductDetailActivity extends PBTechDetailActivity {

    /**
     * Passes paging, problem id, user id and order straight through to getWellChosenDetail.
     */
    @Override
    protected ProblemDetailModel fetchDetail(ProblemBankClient pbs, int page, int size, int pdid, int uid, int order) throws InterruptedException {
        return pbs.getWellChosenDetail(page, size, pdid, uid, order);
    }
}
