/*
 * Holds one customer's settings as plain mutable fields: customer identity, the person string for
 * each role or delegated task, boolean flags named after the same roles, and attendance rules for
 * work times, sign-in coordinates and allowed error range. Every getter returns its field and
 * every setter assigns it directly with no checks, so strings stay null and flags stay false until
 * set. Several setters share one name across a String and a boolean parameter, so the argument's
 * type decides whether the role string or its flag changes.
 */
package cn.obsaren.energon.model;

import com.google.gson.Gson;

public class SysConfig
{
	private final static Gson GSON = new Gson();
	private String CustomerID;
	private String CustomerName;
	/**
	 * Each role field holds whatever string a caller sets; nothing here checks it against the
	 * matching Is* flag.
	 */
	private String PersonnelManager;
	private String AdministrativeManager;
	private String TopupAdministrator;
	private String TakeCommissioner;
	private String WorkOvertimeCommissioner;
	private String BusinessCommissioner;
	private String ExpenseCommissioner;
	private String BorrowingCommissioner; //借款委托人
	private String PersonnelRegistrationCommissioner; //人员入职申请委托人
	/**
	 * The flags default to false, so a freshly built config reports none of them set until a
	 * setter runs.
	 */
	private boolean IsProjectAdmin;
	private boolean IsTopupAdministrator;
	private boolean IsPersonnelManager;
	private boolean IsAdministrativeManager;
	private boolean IsSystemAdministrator;
	/**
	 * Times, coordinates and the error range are raw strings; nothing here parses or validates
	 * them, so their format is whatever the caller stores.
	 */
	private String RuleWorkTime; //规定上班时间
	private String RuleTimeFromWork;
	private String RuleCoordinates; //规定签到-签退坐标
	private String CompanyAddress; //公司地址
	private String RuleCoordinateErrorRange; //地址误差范围

	public String getCustomerID()
	{
		return CustomerID;
	}

	public void setCustomerID(String customerID)
	{
		CustomerID = customerID;
	}

	public String getCustomerName()
	{
		return CustomerName;
	}

	public void setCustomerName(String customerName)
	{
		CustomerName = customerName;
	}

	public String getAdministrativeManager()
	{
		return AdministrativeManager;
	}

	public void setAdministrativeManager(String administrativeManager)
	{
		AdministrativeManager = administrativeManager;
	}

	public String getPersonnelManager()
	{
		return PersonnelManager;
	}

	public void setPersonnelManager(String personnelManager)
	{
		PersonnelManager = personnelManager;
	}

	public String getTopupAdministrator()
	{
		return TopupAdministrator;
	}

	public void setTopupAdministrator(String topupAdministrator)
	{
		TopupAdministrator = topupAdministrator;
	}

	public String getTakeCommissioner()
	{
		return TakeCommissioner;
	}

	public void setTakeCommissioner(String takeCommissioner)
	{
		TakeCommissioner = takeCommissioner;
	}

	public String getWorkOvertimeCommissioner()
	{
		return WorkOvertimeCommissioner;
	}

	public void setWorkOvertimeCommissioner(String workOvertimeCommissioner)
	{
		WorkOvertimeCommissioner = workOvertimeCommissioner;
	}

	public String getBusinessCommissioner()
	{
		return BusinessCommissioner;
	}

	public void setBusinessCommissioner(String businessCommissioner)
	{
		BusinessCommissioner = businessCommissioner;
	}

	public String getExpenseCommissioner()
	{
		return ExpenseCommissioner;
	}

	public void setExpenseCommissioner(String expenseCommissioner)
	{
		ExpenseCommissioner = expenseCommissioner;
	}

	public String getBorrowingCommissioner()
	{
		return BorrowingCommissioner;
	}

	public void setBorrowingCommissioner(String borrowingCommissioner)
	{
		BorrowingCommissioner = borrowingCommissioner;
	}

	public String getPersonnelRegistrationCommissioner()
	{
		return PersonnelRegistrationCommissioner;
	}

	public void setPersonnelRegistrationCommissioner(String personnelRegistrationCommissioner)
	{
		PersonnelRegistrationCommissioner = personnelRegistrationCommissioner;
	}

	public String getProjectAdmin()
	{
		return ProjectAdmin;
	}

	/**
	 * Sets the String field ProjectAdmin; setProjectAdmin(null) always resolves here, because null
	 * cannot be passed as a primitive boolean.
	 */
	public void setProjectAdmin(String projectAdmin)
	{
		ProjectAdmin = projectAdmin;
	}

	/**
	 * Declared after its accessors, which Java allows; this string is separate from the
	 * IsProjectAdmin flag.
	 */
	private String ProjectAdmin;

	public boolean isProjectAdmin()
	{
		return IsProjectAdmin;
	}

	/**
	 * A boolean argument resolves to this overload and changes only IsProjectAdmin, leaving the
	 * ProjectAdmin string as it was.
	 */
	public void setProjectAdmin(boolean isProjectAdmin)
	{
		this.IsProjectAdmin = isProjectAdmin;
	}

	public boolean isTopupAdministrator()
	{
		return IsTopupAdministrator;
	}

	/**
	 * Same overload pattern: setTopupAdministrator(true) changes only the flag, while a String
	 * argument sets TopupAdministrator.
	 */
	public void setTopupAdministrator(boolean isTopupAdministrator)
	{
		this.IsTopupAdministrator = isTopupAdministrator;
	}

	public boolean isPersonnelManager()
	{
		return IsPersonnelManager;
	}

	/**
	 * setPersonnelManager(false) clears only the flag; the PersonnelManager string keeps its
	 * value.
	 */
	public void setPersonnelManager(boolean isPersonnelManager)
	{
		this.IsPersonnelManager = isPersonnelManager;
	}

	public boolean isAdministrativeManager()
	{
		return IsAdministrativeManager;
	}

	/**
	 * A boolean argument lands here, a String argument in the setter above; neither touches the
	 * other field.
	 */
	public void setAdministrativeManager(boolean isAdministrativeManager)
	{
		this.IsAdministrativeManager = isAdministrativeManager;
	}

	public boolean isSystemAdministrator()
	{
		return IsSystemAdministrator;
	}

	public void setSystemAdministrator(boolean isSystemAdministrator)
	{
		this.IsSystemAdministrator = isSystemAdministrator;
	}

	public String getRuleWorkTime()
	{
		return RuleWorkTime;
	}

	public void setRuleWorkTime(String ruleWorkTime)
	{
		RuleWorkTime = ruleWorkTime;
	}

	public String getRuleTimeFromWork()
	{
		return RuleTimeFromWork;
	}

	public void setRuleTimeFromWork(String ruleTimeFromWork)
	{
		RuleTimeFromWork = ruleTimeFromWork;
	}

	public String getRuleCoordinates()
	{
		return RuleCoordinates;
	}

	public void setRuleCoordinates(String ruleCoordinates)
	{
		RuleCoordinates = ruleCoordinates;
	}

	public String getCompanyAddress()
	{
		return CompanyAddress;
	}

	public void setCompanyAddress(String companyAddress)
	{
		CompanyAddress = companyAddress;
	}

	/**
	 * Returned unparsed, so any numeric range inside it must be converted by the caller.
	 */
	public String getRuleCoordinateErrorRange()
	{
		return RuleCoordinateErrorRange;
	}

	public void setRuleCoordinateErrorRange(String ruleCoordinateErrorRange)
	{
		RuleCoordinateErrorRange = ruleCoordinateErrorRange;
	}
}
