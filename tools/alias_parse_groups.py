import re, json
lines = open('../shared/analysis/aliases.md').read().split('\n')
groups=[]; sec=None; g=None
for i,l in enumerate(lines,1):
    if l.startswith('# A.'): sec='A'
    elif l.startswith('# B.'): sec='B'
    elif l.startswith('# C.'): sec='C'
    if l.startswith('## '):
        m=re.search(r' — home (\S+)', l)
        g={'sec':sec,'title':l[3:].split(' — ')[0],'home':m.group(1),'line':i,'names':[],'note':''}
        groups.append(g)
    elif l.startswith('names:') and g:
        body=l[len('names:'):].strip()
        # split top level by '; '
        depth=0; cur=''; parts=[]
        for ch in body:
            if ch=='(': depth+=1
            if ch==')': depth-=1
            if ch==';' and depth==0: parts.append(cur.strip()); cur=''
            else: cur+=ch
        if cur.strip(): parts.append(cur.strip())
        for p in parts:
            m=re.match(r'(\w+)\((.*)\)$',p)
            s=m.group(1); inner=m.group(2)
            if re.match(r'^\d+: ',inner): inner=inner.split(': ',1)[1]
            for q in inner.split(', '):
                q=q.strip(); neq=q.startswith('≠'); q=q.lstrip('≠')
                pkg=q.rsplit(' ',1)[0]
                g['names'].append((s,pkg,neq))
    elif l.startswith('note:') and g:
        g['note']=l
json.dump(groups,open('/tmp/alias_groups.json','w'),indent=0)
print(len(groups), sum(len(g['names']) for g in groups))
for g in groups:
    if any(n[2] for n in g['names']) or 'NOT' in g['note']:
        print(g['sec'],g['home'],[ (s,p) for s,p,n in g['names'] if n])
