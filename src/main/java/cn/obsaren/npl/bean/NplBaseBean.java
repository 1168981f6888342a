package cn.obsaren.npl.bean;

/**
 * The list screen uses only these fields. In the detail screen, Capital, FeeFloor and FeeTop go
 * through formatTenThousands, and LegalState and LoanType are mapped to text.
 */
public class NplBaseBean {
    public String NplId;
    public String NplCode;
    public String CustomerId;
    public double Interest;
    public double Capital;
    public double FeeFloor;
    public double FeeTop;
    public String Bank;
    public int LoanType;
    public int GuarantorState;
    public int DebtorState;
    public String PawnDesc;
    public String CreateBy;
    public String Auditor;
    public String ReleaseTime;
    public String AuditResult;
    public int ReleaseState;
    public int AuditState;
    public String CreateTime;
    public String BindGroup;
    public String RegionId;
    public String Region;
    public int LegalState;
    public String Owner;
}
